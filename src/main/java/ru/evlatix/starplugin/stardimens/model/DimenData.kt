/*
 * Holds one dimen entry as a raw id and text, and lazily derives its unit from the text's suffix
 * and its number from the rest, caching each on first read.
 */
package ru.evlatix.starplugin.stardimens.model

data class DimenData(
    val id: String,
    val text: String
) {
    /**
     * The caches sit outside the constructor, so data-class equality and copy use only id and
     * text.
     */
    private var _valueType: ValueType? = null

    private var _value: Float? = null

    val valueType: ValueType
        get() {
            with(_valueType) {
                return if(this != null) this
                else {
                    val result = parseValueType(text)
                    _valueType = result
                    result
                }
            }
        }

    /**
     * Throws for UNKNOWN, the only ignored type, so callers must check valueType before reading.
     */
    val value: Float
        get() {
            with(valueType) {
                if(this == ValueType.UNKNOWN)
                    throw IllegalArgumentException("read value for unknown dimen type, ${this@DimenData}")
                else if(this.ignored)
                    throw IllegalArgumentException("read value for ignored dimen type, ${this@DimenData}")
                with(_value){
                    if(this != null) return this
                    else {
                        val result = parseValue(text, valueType)
                        _value = result
                        return result
                    }
                }
            }
        }

    private fun parseValueType(value: String) =
        ValueType.values().firstOrNull { value.endsWith(it.id) } ?: ValueType.UNKNOWN

    /**
     * Strips the unit suffix by length, e.g. "12.5sp" loses two chars to give 12.5f; a non-numeric
     * prefix makes toFloat throw NumberFormatException.
     */
    private fun parseValue(value: String, valueType: ValueType) =
        value.substring(0, value.length - valueType.id.length).toFloat()


    enum class ValueType(val id: String, val ignored: Boolean = false) {
        UNKNOWN("unknown", true),
        SP("sp"),
        PX("px"),
        DP("dp"),
        DIP("dip"),
    }
}
