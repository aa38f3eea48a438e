/*
 * Declares the app's colours and corner shapes as top-level values and provides a composable
 * wrapper that turns off click indication. A handful of private base colours and shapes are
 * exposed through chains of public aliases, so changing a base value changes every alias that
 * resolves to it. Separate private light and dark colour sets are kept as matched pairs. hjTheme
 * then scopes NoIndication as LocalIndication over its content.
 */
package com.bralefen.composeui

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val colorGray22 = Color(0xFF222222)
private val colorGray99 = Color(0xFF999999)
private val colorGray3E = Color(0xFF3E3E3E)
private val colorGray33 = Color(0xFF333333)
private val colorGray98 = Color(0xFF989898)
/**
 * White at 75% alpha, reached publicly through overlayHeavy; a little stronger than scrimMedium's
 * 70%.
 */
private val scrimStrong = Color.White.copy(alpha = 0.75f)
private val scrimWeak = Color.White.copy(alpha = 0.2f)

val primary: Color = colorGray22
/**
 * onPrimary has the same value as primary, 0xFF222222, and titleColor then resolves to it.
 */
val onPrimary: Color = primary
val secondary: Color = colorGray99
val onSecondary: Color = Color.Gray
val tertiary: Color = colorGray3E
val onTertiary: Color = secondary
val onBackground: Color = colorGray33
val background: Color = colorGray98

private val shapeCard = RoundedCornerShape(12.dp)
private val shapeButton = RoundedCornerShape(10.dp)
private val shapeSheet = RoundedCornerShape(20.dp)
private val shapeChip = RoundedCornerShape(5.dp)
val shapeSoft = RoundedCornerShape(8.dp)

/**
 * Root of the longest alias chain: shapeToast → shapeTag → shapePopup → shapePanel → shapeItem →
 * shapeInput → shapeDefault, so each of these is the 10 dp button shape.
 */
val shapeDefault = shapeButton
val accentPink = Color(0xFFFF5DA7)
val accentBlue = Color(0xFF5AB6FF)
val shapeInput = shapeDefault
val titleColor = onPrimary
val shapeItem = shapeInput
val shapePanel = shapeItem
val shapePopup = shapePanel
val shapeTag = shapePopup
val scrimMedium = Color.White.copy(alpha = 0.7f)
val overlayHeavy = scrimStrong
/**
 * Despite the similar name, radiusInput is the 8 dp soft shape, not shapeInput's 10 dp.
 */
val radiusInput = shapeSoft
val backgroundGradient = listOf(Color(0xFFFFEFFB), Color(0xFFF2EDFF))
val shapeCardBase = shapeCard
val overlayLight = scrimWeak
val shapeToast = shapeTag
private val shapeSheetAlt = shapeSheet
private val shapeSoftAlt = radiusInput

/**
 * Each light role has a dark counterpart of the same name; the primaries swap roles, so
 * lightPrimary equals darkInversePrimary and lightInversePrimary equals darkPrimary, and each
 * surface tint equals its own primary.
 */
private val lightPrimary = Color(0xFFBF0031)
private val lightOnPrimary = Color(0xFFFFFFFF)
private val lightPrimaryContainer = Color(0xFFFFDAD9)
private val lightOnPrimaryContainer = Color(0xFF40000A)
private val lightSecondary = Color(0xFF775656)
private val lightOnSecondary = Color(0xFFFFFFFF)
private val lightSecondaryContainer = Color(0xFFFFDAD9)
private val lightOnSecondaryContainer = Color(0xFF2C1516)
private val lightTertiary = Color(0xFF755A2F)
private val lightOnTertiary = Color(0xFFFFFFFF)
private val lightTertiaryContainer = Color(0xFFFFDDAF)
private val lightOnTertiaryContainer = Color(0xFF281800)
private val lightError = Color(0xFFBA1A1A)
private val lightErrorContainer = Color(0xFFFFDAD6)
private val lightOnError = Color(0xFFFFFFFF)
private val lightOnErrorContainer = Color(0xFF410002)
private val lightBackground = Color(0xFFFFFBFF)
private val lightOnBackground = Color(0xFF201A1A)
private val lightSurface = Color(0xFFFFFBFF)
private val lightOnSurface = Color(0xFF201A1A)
private val lightSurfaceVariant = Color(0xFFF4DDDD)
private val lightOnSurfaceVariant = Color(0xFF524343)
private val lightOutline = Color(0xFF857373)
private val lightInverseOnSurface = Color(0xFFFBEEED)
private val lightInverseSurface = Color(0xFF362F2F)
private val lightInversePrimary = Color(0xFFFFB3B4)
private val lightSurfaceTint = Color(0xFFBF0031)

private val darkPrimary = Color(0xFFFFB3B4)
private val darkOnPrimary = Color(0xFF680016)
private val darkPrimaryContainer = Color(0xFF920023)
private val darkOnPrimaryContainer = Color(0xFFFFDAD9)
private val darkSecondary = Color(0xFFE6BDBC)
private val darkOnSecondary = Color(0xFF44292A)
private val darkSecondaryContainer = Color(0xFF5D3F3F)
private val darkOnSecondaryContainer = Color(0xFFFFDAD9)
private val darkTertiary = Color(0xFFE5C18D)
private val darkOnTertiary = Color(0xFF422C05)
private val darkTertiaryContainer = Color(0xFF5B421A)
private val darkOnTertiaryContainer = Color(0xFFFFDDAF)
private val darkError = Color(0xFFFFB4AB)
private val darkErrorContainer = Color(0xFF93000A)
private val darkOnError = Color(0xFF690005)
private val darkOnErrorContainer = Color(0xFFFFDAD6)
private val darkBackground = Color(0xFF201A1A)
private val darkOnBackground = Color(0xFFECE0DF)
private val darkSurface = Color(0xFF201A1A)
private val darkOnSurface = Color(0xFFECE0DF)
private val darkSurfaceVariant = Color(0xFF524343)
private val darkOnSurfaceVariant = Color(0xFFD7C1C1)
private val darkOutline = Color(0xFFA08C8C)
private val darkInverseOnSurface = Color(0xFF201A1A)
private val darkInverseSurface = Color(0xFFECE0DF)
private val darkInversePrimary = Color(0xFFBF0031)
private val darkSurfaceTint = Color(0xFFFFB3B4)

/**
 * White at 40% alpha, the same opacity as scrimDark below but light instead of dark.
 */
val overlayMedium = Color.White.copy(alpha = 0.4f)
val scrimDark = Color.Black.copy(alpha = 0.4f)
private val scrimDeep = Color.Black.copy(alpha = 0.6f)
private val scrimFaint = Color.Black.copy(alpha = 0.05f)
private val slateGray = Color(0xFF43484C)
private val teal = Color(0xFF66D0CE)
private val paleGray = Color(0xFFF0F0F0)

// Colours and shapes of the feed grids, the drawer and the relation card. Each stays below the
// value it copies (top-level vals initialise in declaration order).
/** Failed or loading images show as solid black. */
val black: Color = Color.Black
/** Secondary text that must read on both the black grid bars and the white drawer. */
val primaryVariant: Color = secondary
/** Text on the black bottom bar of a grid cell. */
val primaryAlt: Color = Color.White
val secondaryVariant: Color = slateGray
val surface: Color = Color.White
val infoBlue: Color = accentBlue
/**
 * Reuses the light-scheme error colour, 0xFFBA1A1A.
 */
val errorRed: Color = lightError
val gradientColors = backgroundGradient
/**
 * Black at 5% alpha, which only slightly darkens a cover image beneath it.
 */
val partyRoomCoverMaskColor: Color = scrimFaint
/**
 * Black at 40% alpha, a darker backing than the cover mask.
 */
val partyRoomCategoryBgColor: Color = scrimDark
/**
 * Resolves through shapeSoftAlt and radiusInput to the 8 dp soft shape.
 */
val shapeTile = shapeSoftAlt
/**
 * shapeTileAlt, shapeCardAlt and hjMainFeedShape all resolve to the same 12 dp card shape.
 */
val shapeTileAlt = shapeCardBase
val shapeCardAlt = shapeCardBase
val hjMainFeedShape = shapeCardBase
/**
 * Resolves through shapeSheetAlt to the 20 dp sheet shape, the largest radius declared here.
 */
val shapeDialog = shapeSheetAlt
val partyRoomCategoryShape = shapeChip
val partyRoomAvatarShape = androidx.compose.foundation.shape.CircleShape

// Provides the app theme; clicks inside content show no indication.
@Composable
fun hjTheme(content: @Composable () -> Unit) {
    // Modifiers that take their default indication from LocalIndication, such as clickable,
    // receive NoIndication anywhere inside content.
    CompositionLocalProvider(
        LocalIndication provides NoIndication
    ) {
        // content is invoked once inside the provider, so a provider nested within content can
        // still override LocalIndication for its own subtree.
        content()
    }
}
