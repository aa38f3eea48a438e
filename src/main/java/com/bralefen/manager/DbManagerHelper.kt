/*
 * Supplies the name and CREATE INDEX statement for a composite ContactBean index, ordered by
 * datetime descending last.
 */
package com.bralefen.manager

/**
 * 索引的名字
 */
private const val indexName = "owner_system_isFriend_followed_stick_accostStatus_datetime"

/**
 * 创建索引的sql语句
 */
private val createIndexSql = ("CREATE INDEX \"" + indexName +
        "\" ON \"ContactBean\" (\"owner\",\"systemGroup\",\"isFriend\",\"followed\",\"stick\",\"accostStatus\",\"datetime\" DESC)").trim()

fun getCreateIndexSql(): String = createIndexSql

fun getIndexName(): String = indexName
