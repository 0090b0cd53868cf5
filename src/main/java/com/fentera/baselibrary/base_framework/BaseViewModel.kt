package com.fentera.baselibrary.base_framework

import androidx.lifecycle.y

open class BaseViewModel : y() {

}
