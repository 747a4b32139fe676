package com.drabelix.reader.http.service

import com.drabelix.reader.http.upload.JsonData
import com.google.gson.reflect.TypeToken

/**
 * 返回数据序列化类型
 */
class EliminateType : TypeToken<JsonData<Boolean>>()
