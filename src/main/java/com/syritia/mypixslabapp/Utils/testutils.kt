/*
 * Declares an empty class with no members.
 */
package com.syritia.mypixslabapp.Utils

class testutils {
}
