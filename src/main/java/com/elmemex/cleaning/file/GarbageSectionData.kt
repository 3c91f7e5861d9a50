/*
 * A SectionData subtype that declares nothing of its own.
 */
package com.elmemex.cleaning.file

import com.elmemex.base.baseclass.SectionData

class GarbageSectionData<G, S> : SectionData<G, S>()
