package com.drabelix.reader.config

import androidx.appcompat.app.AppCompatDelegate
import com.tencent.mmkv.MMKV

object Preferences {
    /**
     * Resolved lazily, so the store is fetched on the first read or write rather than when this
     * object loads.
     */
    private val prefs: MMKV by lazy { MMKVManager.appConfigMMKV }

    /**
     * An absent key reads as false, so this stays false until setInitCssTable(true) is stored.
     */
    @JvmStatic
    val isInitCssTable: Boolean
        get() = prefs.decodeBool("is_init_css_table", false)

    @JvmStatic
    fun setInitCssTable(value: Boolean) {
        prefs.encode("is_init_css_table", value)
    }

    @JvmStatic
    val isShowFileFormat: Boolean
        get() = prefs.decodeBool("is_show_file_format", true)

    @JvmStatic
    fun setShowFileFormat(value: Boolean) {
        prefs.encode("is_show_file_format", value)
    }

    @JvmStatic
    val isShowStorage: Boolean
        get() = prefs.decodeBool("is_show_storage", true)

    @JvmStatic
    fun setShowStorage(value: Boolean) {
        prefs.encode("is_show_storage", value)
    }

    @JvmStatic
    val isShowRss: Boolean
        get() = prefs.decodeBool("is_show_rss", true)

    @JvmStatic
    fun setShowRss(value: Boolean) {
        prefs.encode("is_show_rss", value)
    }

    @JvmStatic
    var dictionaryUseBuildIn: Boolean
        get() = prefs.getBoolean("dictionary_use_build_in", true)
        set(value) {
            prefs.encode("dictionary_use_build_in", value)
        }

    @JvmStatic
    var localNightMode: Int
        get() = prefs.getInt("local_night_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        set(value) {
            prefs.encode("local_night_mode", value)
        }

    /**
     * Hosts of the Baidu Netdisk APIs (OAuth, file APIs, slice upload); the defaults are Baidu's
     * own. Setting them points the Baidu sync at another server.
     */
    @JvmStatic
    var baiduOpenApiHost: String
        get() = prefs.decodeString("baidu_open_api_host", "https://openapi.baidu.com") ?: "https://openapi.baidu.com"
        set(value) {
            prefs.encode("baidu_open_api_host", value)
        }

    @JvmStatic
    var baiduPanHost: String
        get() = prefs.decodeString("baidu_pan_host", "https://pan.baidu.com") ?: "https://pan.baidu.com"
        set(value) {
            prefs.encode("baidu_pan_host", value)
        }

    @JvmStatic
    var baiduPcsHost: String
        get() = prefs.decodeString("baidu_pcs_host", "https://d.pcs.baidu.com") ?: "https://d.pcs.baidu.com"
        set(value) {
            prefs.encode("baidu_pcs_host", value)
        }

    /** WeChat's OAuth host (the code → access token exchange of wxapi.WXEntryActivity); the default is WeChat's own. */
    @JvmStatic
    var wechatApiHost: String
        get() = prefs.decodeString("wechat_api_host", "https://api.weixin.qq.com") ?: "https://api.weixin.qq.com"
        set(value) {
            prefs.encode("wechat_api_host", value)
        }

    /** The app's backend (http.service.Service.baseUrl); point it at a stand-in with the setter. */
    @JvmStatic
    var serverBaseUrl: String
        get() = prefs.decodeString("server_base_url", null) ?: "http://api.example"
        set(value) {
            prefs.encode("server_base_url", value)
        }

    /** The book-upload host (http.upload.FileUpload). */
    @JvmStatic
    var serverUploadUrl: String
        get() = prefs.decodeString("server_upload_url", null) ?: "http://203.0.113.10:7872"
        set(value) {
            prefs.encode("server_upload_url", value)
        }

    /** The storage host of relative avatar paths (db.model.Account) and TTS audio (db.model.Audio). */
    @JvmStatic
    var serverStorageUrl: String
        get() = prefs.decodeString("server_storage_url", null) ?: "https://storage.example"
        set(value) {
            prefs.encode("server_storage_url", value)
        }

    /** The host of downloadable backgrounds (db.model.Paper). */
    @JvmStatic
    var serverFilesUrl: String
        get() = prefs.decodeString("server_files_url", null) ?: "https://files.example"
        set(value) {
            prefs.encode("server_files_url", value)
        }

    /**
     * Host of Project Gutenberg (search, book pages, covers and files); the default is the
     * site's own. Setting it points the Gutenberg store at another server.
     */
    @JvmStatic
    var gutenbergHost: String
        get() = prefs.decodeString("gutenberg_host", "https://www.gutenberg.org") ?: "https://www.gutenberg.org"
        set(value) {
            prefs.encode("gutenberg_host", value)
        }
}
