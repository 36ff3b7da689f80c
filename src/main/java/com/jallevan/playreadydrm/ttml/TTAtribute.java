package com.jallevan.playreadydrm.ttml;

/**
 * Attributes in the http://www.w3.org/ns/ttml namespace.
 */
class TTAtribute extends AtributeTable {
}
