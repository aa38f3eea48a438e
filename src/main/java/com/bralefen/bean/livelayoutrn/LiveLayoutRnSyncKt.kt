/*
 * Holds a sample JSON payload whose keys "l", "v" and "u" match the fields of LiveLayoutRnSync,
 * for use as mock input.
 */
@file:JvmName("LiveLayoutRnSyncKt")

package com.bralefen.bean.livelayoutrn

/**
 * The raw string keeps its indentation; the twelve seats run from index 0 to 11 in list order,
 * with the first id at index 0.
 */
const val live_layout_rn_sync_mock_json = """
     {
    "l": "12_grid",
    "v": {
      "x": 0,
      "y": 0,
      "w": 375,
      "h": 500
    },
    "u": [
      {"id": "anchor_001", "index": 0},
      {"id": "user_002", "index": 1},
      {"id": "user_003", "index": 2},
      {"id": "user_004", "index": 3},
      {"id": "user_005", "index": 4},
      {"id": "user_006", "index": 5},
      {"id": "user_007", "index": 6},
      {"id": "user_008", "index": 7},
      {"id": "user_009", "index": 8},
      {"id": "user_010", "index": 9},
      {"id": "user_011", "index": 10},
      {"id": "user_012", "index": 11}
    ]
  }
"""
