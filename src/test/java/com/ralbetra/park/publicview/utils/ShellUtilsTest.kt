/*
 * Checks that ShellUtils.runCommand drains a command's stdout and stderr, 20000 lines each, so the
 * process can end with exit code 0.
 */
package com.ralbetra.park.publicview.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ShellUtilsTest {

    /**
     * The timeout turns a hang on a full output pipe into a test failure.
     */
    @Test(timeout = 20000)
    fun anOutputLargerThanThePipeIsReadWhetherOrNotItIsWanted() {
        val command = "i=0; while [ \$i -lt 20000 ]; do echo line-\$i; echo err-\$i >&2; i=\$((i+1)); done"
        val result = ShellUtils.runCommand(command, false)
        assertEquals(0, result.exitCode)
        assertEquals("line-19999", result.successMsg.lines().last())
        assertEquals(20000, result.errorMsg.lines().size)
        // The third argument false is the run whose output is not wanted, and that process must
        // still end with code 0.
        assertEquals(0, ShellUtils.runCommand(command, false, false).exitCode)
    }
}
