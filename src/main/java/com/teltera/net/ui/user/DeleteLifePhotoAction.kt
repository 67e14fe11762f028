/*
 * Function object passing the given string to the view model's deleteLifePhoto.
 */
package com.teltera.net.ui.user

internal class DeleteLifePhotoAction(
    private val viewModel: ProfileViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.deleteLifePhoto(it)
    }
}
