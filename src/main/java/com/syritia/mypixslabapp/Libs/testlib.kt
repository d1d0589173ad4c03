/*
 * Declares an empty class with no members or behavior.
 */
package com.syritia.mypixslabapp.Libs

class testlib
