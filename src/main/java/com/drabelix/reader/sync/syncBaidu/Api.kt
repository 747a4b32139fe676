/*
 * Collects the string constants for talking to the pan service and its OAuth endpoint, all in one
 * companion object with no logic: two base hosts, URL schemes and an authority, query and OAuth
 * parameter names, path segments, fixed parameter values and REST paths. Each is reached as
 * Api.NAME without an instance, and as a const val it is inlined where used at compile time.
 */
package com.drabelix.reader.sync.syncBaidu

class Api {
    companion object {
        const val BASE_URL = "https://pan.baidu.com"
        /**
         * A second host; the PATH_ constants below start with a slash and carry no host, so each
         * must be joined to one of these two.
         */
        const val BASE_PCS_URL = "https://d.pcs.baidu.com"
        /** URL scheme */
        const val URL_SCHEME_HTTP = "http"
        const val URL_SCHEME_HTTPS = "https"

        /** URL authority */
        const val URL_AUTHORITY_OPENAI_BAIDU_COM = "openapi.baidu.com"

        /** URL Query Parameter */
        const val QUERY_PARAMETER_ACCESS_TOKEN = "access_token"
        const val QUERY_PARAMETER_METHOD = "method"
        const val QUERY_PARAMETER_PATH = "path"
        const val QUERY_PARAMETER_DLINK = "dlink"
        const val QUERY_PARAMETER_FSIDS = "fsids"
        const val QUERY_PARAMETER_DIR = "dir"
        const val QUERY_PARAMETER_FOLDER = "folder"
        const val QUERY_PARAMETER_START = "start"
        const val QUERY_PARAMETER_LIMIT = "limit"
        const val QUERY_PARAMETER_ORDER = "order"
        const val QUERY_PARAMETER_RECURSION = "recursion"

        /** URL Parameter */
        const val URL_PARAMETER_RESPONSE_TYPE = "response_type"
        const val URL_PARAMETER_CLIENT_ID = "client_id"
        const val URL_PARAMETER_DEVICE_ID = "device_id"
        const val URL_PARAMETER_REDIRECT_URI = "redirect_uri"
        const val URL_PARAMETER_SCOPE = "scope"
        const val URL_PARAMETER_DISPLAY = "display"
        const val URL_PARAMETER_FORCE_LOGIN = "force_login"
        const val URL_PARAMETER_CODE = "code"
        const val URL_PARAMETER_CLIENT_SECRET = "client_secret"
        const val URL_PARAMETER_GRANT_TYPE = "grant_type"

        /** URL Parameter Value */
        const val URL_PATH_VERSION_2_0 = "2.0"
        const val URL_PATH_OAUTH = "oauth"
        const val URL_PATH_AUTHORIZE = "authorize"
        const val URL_PATH_TOKEN = "token"
        const val FORCE_LOGIN_ON = "1"
        /**
         * The text matches the refresh_token grant type of OAuth 2.0 and also the JSON key of
         * SyncBaiduInfo.refreshToken.
         */
        const val REFRESH_TOKEN = "refresh_token"
        const val PATH_USER_INFO = "/rest/2.0/xpan/nas"
        const val PATH_QUOTA = "/api/quota"
        const val PATH_MULTIMEDIA = "/rest/2.0/xpan/multimedia"

        const val METHOD_FILE_METAS = "filemetas"
        /**
         * Despite the METHOD_ prefix, these are the text flags "0" and "1", not method names like
         * METHOD_FILE_METAS.
         */
        const val METHOD_NOT_NEED_DLINK = "0"
        const val METHOD_NEED_DLINK = "1"
        const val PARAMETER_FOLDER_ALL = "0"
        const val METHOD_RECURSION_ON = "1"
        const val METHOD_RECURSION_OFF = "0"
        const val METHOD_LIST_ALL = "listall"
        const val METHOD_LIST = "list"
        const val PARAMETER_ORDER_NAME = "name"
        const val PATH_FILE = "/rest/2.0/xpan/file"
        const val PATH_UPLOAD_SLICE = "/rest/2.0/pcs/superfile2"
    }
}
