/*
 * Empty ViewModel for the about screen, adding nothing to its base.
 */
package com.briletec.stickermaker.ui.about;

import androidx.lifecycle.ViewModel;

public class AboutPageViewModel extends ViewModel {
}
