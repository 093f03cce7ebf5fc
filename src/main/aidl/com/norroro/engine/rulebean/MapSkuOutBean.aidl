package com.norroro.engine.rulebean;

parcelable MapSkuOutBean;
