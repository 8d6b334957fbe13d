package com.ralbetra.burylib.utils;

/**
 * The data of an answer that carries none.
 */
public class Null {
}
