/*
 * Adds no members; its whole contract is inherited from NoEnoughDialog.RequestPaymentInterface.
 */
package com.bralefen.fansgroup.charge

interface ChargeInterface : NoEnoughDialog.RequestPaymentInterface{
}
