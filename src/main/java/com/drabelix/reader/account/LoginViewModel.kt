/*
 * Runs account requests on AccountService: avatar upload, nickname change, verification code
 * request, phone, QQ and Wechat login, binding, and elimination. Each public method launches a
 * coroutine in viewModelScope on the IO dispatcher. The service's raw result is converted with
 * toOptionResult and handed to the caller's callback on the main thread. Every coroutine belongs
 * to this ViewModel, so if it is cleared while a request is pending, the request is cancelled and
 * the callback never runs.
 */
package com.drabelix.reader.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.OptionResult
import com.drabelix.reader.db.model.Account
import com.drabelix.reader.http.entity.toOptionResult
import com.drabelix.reader.http.service.AccountService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel: ViewModel() {

    /**
     * Created once per ViewModel and shared by every method below. Calls from different methods
     * can be in flight on the IO pool at the same time, so results may arrive in any order.
     */
    private val accountService = AccountService()

    fun updateAvatar(id: String, file: File,
                     optionResult:(OptionResult<Account>)  -> Unit) {
        // The service call runs on IO to keep blocking network and file work off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.updateAvatar(id, file)
            // Switching to Main before the callback lets callers update UI state directly. The
            // same IO-then-Main pattern repeats in each method that takes a callback.
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun updateNickName(id: String, nickName: String,
                       optionResult:(OptionResult<Account>)  -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.updateNickName(id, nickName)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    /**
     * Fire-and-forget: the service result is dropped and there is no callback, so the caller gets
     * no signal of success or failure.
     */
    fun getVerifyCode(phoneNumber: String) {
        viewModelScope.launch(Dispatchers.IO) {
            accountService.getVerificationCode(phoneNumber)
        }
    }

    fun loginByPhone(phoneNumber: String, verificationCode: String,
                     optionResult:(OptionResult<Account>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.loginByPhone(phoneNumber, null,
                verificationCode)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun bindPhone(id: String, phoneNumber: String, verificationCode: String,
                  optionResult:(OptionResult<Account>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.bindPhone(id, phoneNumber,
                verificationCode)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun logByQQ(openId: String, accessToken: String,
                optionResult:(OptionResult<Account>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.logByQQ(openId, accessToken)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun bindQQ(id: String, openId: String, optionResult:(OptionResult<Account>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.bindQQ(id, openId)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun logByWechat(openId: String, accessToken: String, optionResult:(OptionResult<Account>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.logByWechat(openId, accessToken)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    fun bindWechat(id: String, openId: String, optionResult:(OptionResult<Account>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.bindWechat(id, openId)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }

    /**
     * Unlike the other callbacks, this one carries a Boolean result rather than an Account.
     */
    fun eliminate(id: String, optionResult:(OptionResult<Boolean>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = accountService.eliminate(id)
            withContext(Dispatchers.Main) {
                optionResult(result.toOptionResult())
            }
        }
    }
}
