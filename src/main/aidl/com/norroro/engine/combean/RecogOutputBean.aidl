package com.norroro.engine.combean;

parcelable RecogOutputBean;
