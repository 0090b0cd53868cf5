package com.fentera.travelclient.web

import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.user.UserSession

object WebUrls {
    /**
     * Readable everywhere, but assignable only inside WebUrls.
     */
    var URL_KEY = "INTENT_KEY_WEB_URL"
        private set
    var NOTICE_URL_KEY = "INTENT_KEY_WEB_URL_NOTICE"
        private set

    /**
     * These are built once, on first access to WebUrls, so the base URL and campus id are fixed
     * from that moment.
     */
    val newComerUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=newComer"
    val beforeUsingUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=beforeUseing"
    val detailUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + UserSession.campusId
    /**
     * This equals detailUrl plus "&bikeType=". WebViewActivity matches it as a substring to pick
     * the bike pricing title.
     */
    val detailBikeUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=detail&campus=" + UserSession.campusId + "&bikeType="
    val bikeSafeUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=bikeSafe"
    val damageCompensationUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=damageCompensation"
    val userUrl = ServerConfig.baseUrl + "/wx/v1/document?doc=user"
}
