/*
 * Callback that passes each non-blank certify id to the view model; blank ids are dropped.
 */
package com.teltera.net.ui.auth

/** certifyId 收集回调 */
internal class CertifyIdStorer(
    private val viewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(cid: String) {
        if (cid.isNotBlank()) viewModel.storeCertifyId(cid)
    }
}
