package com.ralbetra.park.foundation.data.source

/**
 * Task仓库类
 */
class TasksRepository {
}
