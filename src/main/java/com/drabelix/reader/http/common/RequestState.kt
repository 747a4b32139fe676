package com.drabelix.reader.http.common

/**
 * Coarse request lifecycle that tracks whether a request started and ended, not its outcome.
 */
enum class RequestState {
    INITIAL, // 初始化
    REQUESTING, // 请求中
    FINISHED, // 请求完成（不管成功与否）
}
