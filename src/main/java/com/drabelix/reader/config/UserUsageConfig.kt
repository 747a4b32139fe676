/*
 * Persists per-user reader settings in one MMKV store: colour palettes with a selected index,
 * cloud sync credentials and connection flags, page padding, speech settings, and a few serialized
 * objects. Each property reads or writes the store on every access and keeps no copy in this
 * object. Colour lists are stored as comma-separated hex text, objects go through Converters as
 * JSON strings, and the turn model is stored by its id. A key that is missing yields the default
 * given in its getter.
 */
package com.drabelix.reader.config

import android.graphics.Color
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.db.Converters
import com.drabelix.reader.db.model.Account
import com.drabelix.reader.db.model.Font
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.tencent.mmkv.MMKV

object UserUsageConfig {

    /**
     * Resolved on the first property access, so no MMKV work happens until a setting is read or
     * written.
     */
    private val prefs: MMKV by lazy {
        MMKVManager.userUsageMMKV
    }

    @JvmStatic
    var textPreferenceColors: List<Int>
        get() {
            // A missing key decodes to the default of an empty string, which takes the fallback
            // branch.
            val colorString = prefs.decodeString("text_preference_colors", "")
            return if (colorString.isNullOrBlank()){
                UserUsageConfigHelper.getDefaultTextColorList()
            }else{
                // The setter joins with the default ", " separator, so trimming each piece is
                // needed before parseColor. A malformed entry makes parseColor throw rather than
                // being skipped.
                colorString.split(",").map {
                    Color.parseColor(it.trim())
                }
            }
        }
        set(value) {
            // Each colour is written as eight uppercase hex digits in ARGB order, for example
            // 0xFF112233 becomes "#FF112233". A negative Int prints as its two's complement, so
            // opaque black (-16777216) gives "#FF000000". Saving an empty list stores an empty
            // string, which reads back as the default list.
            prefs.encode("text_preference_colors", value.joinToString {
                "#" + String.format("%08X", it)
            })
        }
    /**
     * Defaults to 0; the value is stored as given, with no check against the size of
     * textPreferenceColors.
     */
    @JvmStatic
    var textCurrentColorPosition: Int
        get() = prefs.decodeInt("text_current_color_position", 0)
        set(value) = prefs.encode("text_current_color_position", value)


    @JvmStatic
    var bgPreferenceColors: List<Int>
        get() {
            val colorString = prefs.decodeString("bg_preference_colors", "")
            return if (colorString.isNullOrBlank()){
                // Uses the same default list as textPreferenceColors, not a separate background
                // list.
                UserUsageConfigHelper.getDefaultTextColorList()
            }else{
                colorString.split(",").map {
                    Color.parseColor(it.trim())
                }
            }
        }
        set(value) {
            prefs.encode("bg_preference_colors", value.joinToString {
                "#" + String.format("%08X", it)
            })
        }
    @JvmStatic
    var bgCurrentColorPosition: Int
        get() = prefs.decodeInt("bg_current_color_position", 0)
        set(value) = prefs.encode("bg_current_color_position", value)


    @JvmStatic
    var linePreferenceColors: List<Int>
        get() {
            val colorString = prefs.decodeString("line_preference_colors", "")
            return if (colorString.isNullOrBlank()){
                // Uses the same default list as textPreferenceColors as well.
                UserUsageConfigHelper.getDefaultTextColorList()
            }else{
                colorString.split(",").map {
                    Color.parseColor(it.trim())
                }
            }
        }
        set(value) {
            prefs.encode("line_preference_colors", value.joinToString {
                "#" + String.format("%08X", it)
            })
        }
    @JvmStatic
    var lineCurrentColorPosition: Int
        get() = prefs.decodeInt("line_current_color_position", 0)
        set(value) = prefs.encode("line_current_color_position", value)


    @JvmStatic
    var readBgColors: List<Int>
        get() {
            val colorString = prefs.decodeString("read_bg_colors", "")
            return if (colorString.isNullOrBlank()){
                // This palette alone falls back to the helper's background default list.
                UserUsageConfigHelper.getDefaultBgColorList()
            }else{
                colorString.split(",").map {
                    Color.parseColor(it.trim())
                }
            }
        }
        set(value) {
            prefs.encode("read_bg_colors", value.joinToString {
                "#" + String.format("%08X", it)
            })
        }
    @JvmStatic
    var readBgCurrentColorPosition: Int
        get() = prefs.decodeInt("read_bg_current_color_position", 0)
        set(value) = prefs.encode("read_bg_current_color_position", value)


    @JvmStatic
    var webDavCloud: String?
        get() = prefs.decodeString("web_dav_cloud", "")
        set(value) = prefs.encode("web_dav_cloud", value)

    @JvmStatic
    var webDavUsername: String?
        get() = prefs.decodeString("web_dav_username", "")
        set(value) = prefs.encode("web_dav_username", value)

    @JvmStatic
    var webDavPassword: String?
        get() = prefs.decodeString("web_dav_password", "")
        set(value) = prefs.encode("web_dav_password", value)

    /**
     * Records a connection flag only, kept apart from the URL and credentials above.
     */
    @JvmStatic
    var webDavConnected: Boolean
        get() = prefs.decodeBool("web_dav_connected", false)
        set(value) = prefs.encode("web_dav_connected", value)

    @JvmStatic
    var s3AccessKey: String?
        get() = prefs.decodeString("s3_access_key", "")
        set(value) = prefs.encode("s3_access_key", value)

    @JvmStatic
    var s3SecretKey: String?
        get() = prefs.decodeString("s3_secret_key", "")
        set(value) = prefs.encode("s3_secret_key", value)

    @JvmStatic
    var s3BucketName: String?
        get() = prefs.decodeString("s3_bucket_name", "")
        set(value) = prefs.encode("s3_bucket_name", value)

    @JvmStatic
    var s3Region: String?
        get() = prefs.decodeString("s3_region", "")
        set(value) = prefs.encode("s3_region", value)

    @JvmStatic
    var s3Endpoint: String?
        get() = prefs.decodeString("s3_endpoint", "")
        set(value) = prefs.encode("s3_endpoint", value)

    @JvmStatic
    var s3Connected: Boolean
        get() = prefs.decodeBool("s3_connected", false)
        set(value) = prefs.encode("s3_connected", value)

    @JvmStatic
    var baiduConnected: Boolean
        get() = prefs.decodeBool("bai_du_connected", false)
        set(value) = prefs.encode("bai_du_connected", value)

    @JvmStatic
    var syncType: Int
        get() = prefs.decodeInt("sync_type", SyncUtils.NONE)
        set(value) = prefs.encode("sync_type", value)


    @JvmStatic
    var ink: Boolean
        get() = prefs.decodeBool("ink", false)
        set(value) = prefs.encode("ink", value)

    @JvmStatic
    var readerStartPadding: Float
        get() = prefs.decodeFloat("reader_start_padding", 0.15f)
        set(value) = prefs.encode("reader_start_padding", value)

    @JvmStatic
    var readerTopPadding: Float
        get() = prefs.decodeFloat("reader_top_padding", 0.15f)
        set(value) = prefs.encode("reader_top_padding", value)

    @JvmStatic
    var readerEndPadding: Float
        get() = prefs.decodeFloat("reader_end_padding", 0.15f)
        set(value) = prefs.encode("reader_end_padding", value)

    @JvmStatic
    var readerBottomPadding: Float
        get() = prefs.decodeFloat("reader_bottom_padding", 0.15f)
        set(value) = prefs.encode("reader_bottom_padding", value)

    @JvmStatic
    var speechPitch: Float
        get() = prefs.decodeFloat("speech_pitch", 1.0f)
        set(value) = prefs.encode("speech_pitch", value)

    @JvmStatic
    var speechRate: Float
        get() = prefs.decodeFloat("speech_rate", 1.0f)
        set(value) = prefs.encode("speech_rate", value)

    @JvmStatic
    var syncBaiduInfo: SyncBaiduInfo?
        get() {
            val json = prefs.decodeString("sync_baidu_info", null)
            // Null or blank JSON short-circuits to null, so the converter only sees non-blank
            // text.
            return if (json.isNullOrBlank()) null else Converters.SyncBaiduInfoConverters().stringToSyncBaiduInfo(json)
        }
        set(value) {
            // A null value is passed straight to the converter, and whatever string it returns is
            // stored.
            prefs.encode("sync_baidu_info", Converters.SyncBaiduInfoConverters().syncBaiduInfoToString(value))
        }

    @JvmStatic
    var isAgreePolicy: Boolean
        get() = prefs.getBoolean("is_agree_policy", false)
        set(value) = prefs.encode("is_agree_policy", value)

    @JvmStatic
    var isFirstRequestStoragePermission: Boolean
        get() = prefs.getBoolean("is_first_request_storage_permission", true)
        set(value) = prefs.encode("is_first_request_storage_permission", value)

    @JvmStatic
    var currentTurnModel: TurnModel
        get() {
            // Only the id is persisted; an id of 0 is used when nothing has been stored, and
            // TurnModel.getModelById maps it back to a model.
            val modelId = prefs.getInt("turn_model_id", 0)
            return TurnModel.getModelById(modelId)
        }
        set(value) = prefs.encode("turn_model_id", value.id)

    @JvmStatic
    var currentFont: Font?
        get() {
            // Like syncBaiduInfo, the converter only runs for non-blank stored JSON.
            val json = prefs.getString("current_font", null)
            return if (json.isNullOrBlank()) null else Converters.FontConverters().stringToFont(json)
        }
        set(value) = prefs.encode("current_font", Converters.FontConverters().fontToString(value))

    @JvmStatic
    var account: Account?
        get() {
            val json = prefs.getString("account", null)
            // Missing or blank JSON, or the "null" a logout stores, yields null without calling the converter.
            return if (json.isNullOrBlank() || json == "null") null else Converters.AccountConverters().stringToAccount(json)
        }
        set(value) = prefs.encode("account", Converters.AccountConverters().accountToString(value))

    @JvmStatic
    var ttsModel: String?
        get() = prefs.getString("tts_model_title", null)?.ifBlank { null }
        set(value) = prefs.encode("tts_model_title", value)

    @JvmStatic
    var volumeKeyControlMode: Int
        get() = prefs.getInt("volume_key_control_mode", VOLUME_KEY_CONTROL_MODE_SCROLL)
        set(value) = prefs.encode("volume_key_control_mode", value)

    /**
     * These three values are what volumeKeyControlMode stores; its setter does not reject other
     * integers.
     */
    const val VOLUME_KEY_CONTROL_MODE_NONE = 0

    const val VOLUME_KEY_CONTROL_MODE_SCROLL = 1

    const val VOLUME_KEY_CONTROL_MODE_FLING_SCROLL = 2

}
