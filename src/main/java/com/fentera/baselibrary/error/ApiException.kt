/*
 * Exception carrying an error code together with a message, a wrapped cause, or a message plus
 * payload.
 */
package com.fentera.baselibrary.error

class ApiException : Exception {
    var code: Int? = null
        private set
    /**
     * Only this field is publicly settable, so ExceptionHandler fills it in after wrapping a
     * cause.
     */
    var errorMessage: String? = null
    var data: Any? = null
        private set
    var throwable: Throwable? = null
        private set

    /**
     * When no code is given, it defaults to -2019.
     */
    constructor(code: Int = -2019, msg: String) {
        this.code = code
        this.errorMessage = msg
    }

    constructor(throwable: Throwable, code: Int) {
        this.code = code
        this.throwable = throwable
    }

    constructor(code: Int, msg: String, data: Any?) {
        this.code = code
        this.errorMessage = msg
        this.data = data
    }
}
