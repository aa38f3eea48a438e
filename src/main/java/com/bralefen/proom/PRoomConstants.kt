package com.bralefen.proom

/** Values of the party room that its pages share. */
class PRoomConstants {
    companion object {
        /** How the task page counts tasks (its num_type), as the page last chose it; 0 by default. */
        var taskNumType: Int = 0
    }
}
