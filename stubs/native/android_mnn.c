/*
 * Stand-in for libandroid_mnn.so, the Android glue of the MNN runtime that LiteEngineCommon loads
 * before libliteenginecommon.so. Nothing calls into it here: it only has to exist and load.
 */
const char *android_mnn_standin_name(void) { return "android_mnn stand-in"; }
