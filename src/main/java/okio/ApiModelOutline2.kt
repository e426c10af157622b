package okio

import java.util.StringJoiner

/**
 * Outlined calls to platform API constructors.
 */
class ApiModelOutline2 {
  companion object {
    /**
     * StringJoiner throws NullPointerException if prefix, delimiter or suffix is null.
     */
    @JvmStatic
    fun newStringJoiner(delimiter: CharSequence?, prefix: CharSequence?, suffix: CharSequence?): StringJoiner = StringJoiner(delimiter, prefix, suffix)

  }
}
