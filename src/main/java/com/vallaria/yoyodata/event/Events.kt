package com.vallaria.yoyodata.event

/** An error to show to the user. */
class ErrorEvent(val message: String)

/** Asks the main view to load its cloud resources again. */
class InitLoadResEvent

/** The result of starting the recognition engines. */
class SoEvent(val isSuccess: Boolean)
