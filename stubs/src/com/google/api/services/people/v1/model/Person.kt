// Stand-in for the People API model (com.google.api.services.people.v1.model): only the fields this app reads.
package com.google.api.services.people.v1.model

class Person(val genders: List<Gender>?, val birthdays: List<Birthday>?)

class Gender(val value: String)

class Birthday(val date: Date)

class Date(val year: Int, val month: Int, val day: Int)
