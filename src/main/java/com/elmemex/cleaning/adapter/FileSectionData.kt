/*
 * A SectionData subtype that declares nothing of its own.
 */
package com.elmemex.cleaning.adapter

import com.elmemex.base.baseclass.SectionData

class FileSectionData<G, S> : SectionData<G, S>()
