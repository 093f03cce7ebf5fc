package com.norroro.engine.combean;

parcelable SdkConfigBean;
