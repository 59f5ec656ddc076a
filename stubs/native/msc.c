/*
 * Stand-in for libmsc.so, the native library of iFlytek's speech SDK. The Java classes load it
 * before the voice engine, but nothing here calls into it, so it holds no code.
 */
