package com.jallevan.playreadydrm.ttml;

/**
 * Attributes in the http://www.w3.org/ns/ttml#metadata namespace.
 */
class TTMAtribute extends AtributeTable {
}
