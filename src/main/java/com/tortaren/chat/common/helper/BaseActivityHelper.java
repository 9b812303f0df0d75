package com.tortaren.chat.common.helper;

import com.bumptech.glide.module.AppGlideModule;

public class BaseActivityHelper extends AppGlideModule {


}
