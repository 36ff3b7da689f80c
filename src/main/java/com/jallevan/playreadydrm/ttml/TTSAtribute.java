package com.jallevan.playreadydrm.ttml;

/**
 * Attributes in the http://www.w3.org/ns/ttml#styling namespace.
 */
class TTSAtribute extends AtributeTable {
}
