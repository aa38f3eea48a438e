package com.bralefen.kotlin

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Date

//Parcelable&Parcel 的扩展方法。
private inline fun <reified T> createParcelableCreator(noinline create: (Parcel) -> T) =
        object : Parcelable.Creator<T> {
            override fun createFromParcel(source: Parcel) = create(source)
            override fun newArray(size: Int): Array<out T?> = arrayOfNulls(size)
        }

/**
 * Creator that receives the class loader Android passes in, for payloads that hold class-loaded
 * objects.
 */
private inline fun <reified T : Any> createClassLoaderCreator(
        crossinline create: (Parcel, ClassLoader) -> T
) = object : Parcelable.ClassLoaderCreator<T> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader): T {
        return create(source, loader)
    }

    // With no loader given, it falls back to the loader that defined T.
    override fun createFromParcel(source: Parcel): T {
        @Suppress("NAME_SHADOWING")
        val loader: ClassLoader = T::class.java.classLoader
        return createFromParcel(source, loader)
    }

    override fun newArray(size: Int): Array<out T?> = arrayOfNulls(size)
}

/**
 * 读取一个Boolean类型。[Boolean]
 */
fun Parcel.readBoolean(): Boolean = readInt() != 0

/**
 * 写入一个Boolean类型。[Boolean]
 */
fun Parcel.writeBoolean(value: Boolean) = writeInt(if (value) 1 else 0)

/**
 * 读取一个Enum类型。[Enum]
 */
private inline fun <reified T : Enum<T>> Parcel.readEnum(): T? =
        readInt().let { index ->if (index < 0)  null else enumValues<T>()[index] }

/**
 * 写入一个Enum类型。[Enum]
 */
fun <T : Enum<T>> Parcel.writeEnum(value: T?) = writeInt(value?.ordinal ?: -1)

/**
 * Reads the marker written by writeNullable: 0 means null, so the reader lambda is skipped and
 * nothing more is consumed.
 */
inline fun <T> Parcel.readNullable(reader: () -> T): T? = if (readInt() == 0) null else reader()

/**
 * Writes 1 followed by the payload, or only 0 for null. Readers must call readNullable with the
 * same field order.
 */
inline fun <T> Parcel.writeNullable(value: T?, writer: (T) -> Unit) = value?.let{
    writeInt(1)
    writer(it)
}?: writeInt(0)

fun Parcel.readDate(): Date? = readNullable{ Date(readLong()) }
/**
 * Stored as epoch milliseconds, so readDate restores the same instant.
 */
fun Parcel.writeDate(value: Date?) = writeNullable(value?.time){ writeLong(it)}

fun Parcel.readBigInteger(): BigInteger? = readNullable{ BigInteger(createByteArray())}
fun Parcel.writeBigInteger(value: BigInteger?) = writeNullable(value){ writeByteArray(it.toByteArray())}

fun Parcel.readBigDecimal(): BigDecimal? = readNullable{ BigDecimal(BigInteger(createByteArray()), readInt())}
/**
 * Writes the unscaled value's bytes, then the scale. For example, 12.34 is written as 1234 with
 * scale 2.
 */
fun Parcel.writeBigDecimal(value: BigDecimal?) = writeNullable(value){ writeByteArray(it.unscaledValue().toByteArray());
     writeInt(it.scale())
}

/**
 * 读取一个Parcelable类型.见. [Parcelable].
 */
inline fun <reified T : Parcelable> Parcel.readParcelable(c:Parcelable.Creator<T>): T? = readNullable {c.createFromParcel(this)
}
/**
 * 写入一个Parcelable类型.见. [Parcelable].
 */
fun <T : Parcelable> Parcel.writeParcelable(value: T?, flags: Int) =
        writeNullable(value) {it.writeToParcel(this, flags) }
