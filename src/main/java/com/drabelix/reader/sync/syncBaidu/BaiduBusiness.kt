package com.drabelix.reader.sync.syncBaidu

/**
 * 成功的业务代码
 * */
internal const val BUSINESS_CODE_SUCCESS = 0
