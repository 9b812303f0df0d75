package com.tortaren.chat.common.helper;

import c.d.a.r.a_2;

public class BaseActivityHelper extends a_2 {


}
