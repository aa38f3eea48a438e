/*
 * Enumerates five kinds of fan group task.
 */
package com.bralefen.fansgroup.target

enum class TaskType {
    GIFT, GIFT_USER_COUNT, JOIN_CLUB, FOCUS, SUPER_FANS,
}
