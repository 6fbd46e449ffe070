/*
 * Declares ContactDetailCategoriesFragment as an empty class with no members or supertype.
 */
package com.cg.android.ptracker.fragments

class ContactDetailCategoriesFragment
