/*
 * Declares ServiceManager as an empty interface with no members.
 */
package com.bralefen.feeds

interface ServiceManager
