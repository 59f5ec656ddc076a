/*
 * Turns a controller button code into the name the key map window shows. Each named code is a
 * single power of two, so a code with two buttons set, such as 64 | 128 = 192, has no case and
 * reads as "192".
 */
package com.xj.gamesir.sdk.model;

public class GameSirButtonCode {
    /**
     * Readable name of a button code, as shown in the key map window. A code with no name reads
     * as its number.
     */
    public static String getKeyCodeStr2(int keyCode) {
        // The powers of two from 65536 through 524288 have no case either and come back as digits.
        switch (keyCode) {
            case 64: return "A";
            case 128: return "B";
            case 256: return "X";
            case 512: return "Y";
            case 1: return "DPAD_UP";
            case 2: return "DPAD_DOWN";
            case 4: return "DPAD_LEFT";
            case 8: return "DPAD_RIGHT";
            case 16384: return "L1";
            case 32768: return "R1";
            case 2048: return "L2";
            case 8192: return "R2";
            case 1024: return "L3";
            case 4096: return "R3";
            case 16: return "SELECT";
            case 32: return "START";
            case 1048576: return "LSTICK_UP";
            case 2097152: return "LSTICK_DOWN";
            case 4194304: return "LSTICK_LEFT";
            case 8388608: return "LSTICK_RIGHT";
            case 16777216: return "RSTICK_UP";
            case 33554432: return "RSTICK_DOWN";
            case 67108864: return "RSTICK_LEFT";
            case 134217728: return "RSTICK_RIGHT";
            default: return String.valueOf(keyCode);
        }
    }
}
