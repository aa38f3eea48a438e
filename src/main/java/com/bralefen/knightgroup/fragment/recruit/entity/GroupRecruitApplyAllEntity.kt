package com.bralefen.knightgroup.fragment.recruit.entity

/** The answer to applying to every recruiting group at once. */
class GroupRecruitApplyAllEntity
