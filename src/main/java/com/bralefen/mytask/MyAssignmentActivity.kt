package com.bralefen.mytask

/**
 * The user's tasks and check-in page under the name the me page opens: MyTaskActivity, the full
 * page (its check-in and task tabs).
 */
class MyAssignmentActivity : MyTaskActivity()
