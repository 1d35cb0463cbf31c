/* Stand-in for MaterialStyledDialogs' header styles (a UI library that is not served). */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
