// Stand-in for com.cears.utility.EncryptedData (not served by any registry): the encrypted envelope's payload.
package com.cears.utility

class EncryptedData(val iv: String, val value: String)
