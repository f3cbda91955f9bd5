/*
 * Marker interface with no members; every row of BaseDelegateAdapter implements it.
 */
package com.sylelio.zd.base.recycler

interface DisplayItem
