/*
 * Empty open ViewModel that view models extend as a common base.
 */
package com.fentera.baselibrary.base_framework

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

}
