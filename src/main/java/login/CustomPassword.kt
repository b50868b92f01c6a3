package login

/**
 * The user's own password for the device login (the MP login), used instead of the default one:
 * exactly 8 hexadecimal digits, as the settings dialog takes it.
 *
 * @throws IllegalArgumentException for any other text
 */
data class CustomPassword(val value: String) {
    init {
        require(value.length == 8 && value.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) {
            "A custom password is 8 hexadecimal digits"
        }
    }
}
