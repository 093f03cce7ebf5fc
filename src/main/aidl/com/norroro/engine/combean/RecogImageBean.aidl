package com.norroro.engine.combean;

parcelable RecogImageBean;
