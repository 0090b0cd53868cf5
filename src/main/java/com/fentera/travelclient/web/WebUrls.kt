/*
 * Holds the intent extra keys and the document URLs used by the web screens. The keys can be read
 * anywhere but set only inside the object.
 */
package com.fentera.travelclient.web

import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.user.UserSession

object WebUrls {
    var URL_KEY = "INTENT_KEY_WEB_URL"
        private set
    var NOTICE_URL_KEY = "INTENT_KEY_WEB_URL_NOTICE"
        private set

    /**
     * Built on each read, from the base URL and the campus id of that moment.
     */
    val newComerUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=newComer"
    val beforeUsingUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=beforeUseing"
    val detailUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + UserSession.campusId
    /**
     * Ends in an empty bikeType value; WebViewActivity matches it as a substring, so any URL with
     * a bike type appended still matches.
     */
    val detailBikeUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + UserSession.campusId + "&bikeType="
    val bikeSafeUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=bikeSafe"
    val damageCompensationUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=damageCompensation"
    val userUrl get() = ServerConfig.baseUrl + "/wx/v1/document?doc=user"
}
