/*
 * Stand-in for libMNN.so, the inference runtime the recognition engine (libliteenginecommon.so)
 * links against. LiteEngineCommon loads it first; the stand-in engine needs no runtime, so this
 * library only has to exist and load.
 */
const char *mnn_standin_name(void) { return "MNN stand-in"; }
