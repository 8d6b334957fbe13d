package com.ralbetra.park.publicview.utils

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread

/**
 * <pre>
 *     desc  : 执行shell命令的工具类
 * </pre>
 *
 * Execute command line tool class
 */
object ShellUtils {


    /**
     * 返回结果的封装类对象
     *
     * Return the encapsulation class object structure of the result
     */
    class CommandResult(var exitCode: Int, var successMsg: String, var errorMsg: String) {

        override fun toString(): String = "result: $exitCode\nsuccessMsg: $successMsg\nerrorMsg: $errorMsg"

    }

    private val LINE_SEPARATOR = System.getProperty("line.separator")

    /**
     * 执行单条命令
     *
     * execute a single command
     *
     * @param command 命令
     * @param root    是否具有root权限
     * @return [CommandResult]
     */
    fun runCommand(command: String, root: Boolean): CommandResult = runCommand(arrayOf(command), root, true)

    /**
     * 执行多条命令行
     *
     * execute multiple command lines
     *
     * @param commands 命令行列表
     * @param root     是否具有root权限
     * @return [CommandResult]
     */
    fun runCommand(commands: List<String>?, root: Boolean): CommandResult = runCommand(commands?.toTypedArray(), root, true)

    /**
     * 执行多条命令行
     *
     * execute multiple command lines
     *
     * @param commands 命令行数组
     * @param root     是否具有root权限
     * @return [CommandResult]
     */
    fun runCommand(commands: Array<String>, root: Boolean): CommandResult = runCommand(commands, root, true)

    /**
     * 执行单条命令
     *
     * execute a single command
     *
     * @param command         命令
     * @param root            是否具有root权限
     * @param isNeedResultMsg 是否需要结果消息
     * @return [CommandResult]
     */
    fun runCommand(command: String, root: Boolean, isNeedResultMsg: Boolean): CommandResult
            = runCommand(arrayOf(command), root, isNeedResultMsg)

    /**
     * 执行多条命令行
     *
     * execute multiple command lines
     *
     * @param commands        命令列表
     * @param root            是否具有root权限
     * @param isNeedResultMsg 是否需要结果消息
     * @return [CommandResult]
     */
    fun runCommand(commands: List<String>?, root: Boolean, isNeedResultMsg: Boolean): CommandResult = runCommand(commands?.toTypedArray(), root, isNeedResultMsg)

    /**
     * 执行多条命令行
     *
     * Execute multiple command lines
     *
     * @param commands        命令数组
     * @param root            是否具有root权限
     * @param isNeedResultMsg 是否需要结果消息
     * @return [CommandResult]
     */
    fun runCommand(commands: Array<String>?, root: Boolean, isNeedResultMsg: Boolean): CommandResult{
        // Null or empty commands return exit code -1 with empty messages and no process is
        // started.
        if (commands == null || commands.isEmpty()) {
            return CommandResult(-1, "", "")
        }
        // Stays -1 if starting the shell or writing to it throws, so callers see -1 instead of a
        // real exit code.
        var result = -1
        var process: Process? = null
        var successResult: BufferedReader? = null
        var errorResult: BufferedReader? = null
        var successMsg: StringBuilder? = null
        var errorMsg: StringBuilder? = null
        var os: DataOutputStream? = null
        try {
            // All commands go through the stdin of one shell, so they share one session; a cd, for
            // example, affects the commands after it.
            process = Runtime.getRuntime().exec(if (root) "su" else "sh")
            os = DataOutputStream(process.outputStream)
            for (command in commands) {
                os.write(command.toByteArray())
                // Each command is ended with the line separator so the shell reads it as its own
                // line.
                os.writeBytes(LINE_SEPARATOR)
                os.flush()
            }
            // The final exit makes the shell quit after the last command, which lets waitFor
            // return.
            os.writeBytes("exit$LINE_SEPARATOR")
            os.flush()
            // Both outputs are read while the shell runs (the errors on their own thread), so that
            // a full pipe cannot stop the shell before waitFor. When messages are not wanted, both
            // stay empty strings.
            successResult = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
            errorResult = BufferedReader(InputStreamReader(process.errorStream, "UTF-8"))
            val errorReader = errorResult
            var errorLines = emptyList<String>()
            val errorThread = thread { errorLines = errorReader.readLines() }
            val successLines = successResult.readLines()
            errorThread.join()
            result = process.waitFor()
            if (isNeedResultMsg) {
                successMsg = StringBuilder()
                errorMsg = StringBuilder()
                // readLines drops line endings, and joining puts the separator only between lines,
                // so lines "a" and "b" give "a", separator, "b".
                successMsg.append(successLines.joinToString(LINE_SEPARATOR))
                errorMsg.append(errorLines.joinToString(LINE_SEPARATOR))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the rest
            // close and the process be destroyed.
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                successResult?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                errorResult?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            process?.destroy()
        }
        return CommandResult(result, successMsg?.toString() ?: "", errorMsg?.toString() ?: "")
    }
}
