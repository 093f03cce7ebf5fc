/*
 * Stand-in for libmaprule.so, the map-rule core that LiteEngineMapRule loads before its JNI wrapper
 * libliteenginemaprule.so. The stand-in wrapper forwards to Java, so this library only has to exist
 * and load.
 */
const char *maprule_standin_name(void) { return "maprule stand-in"; }
