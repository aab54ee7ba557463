package sn.inpr.ragebaitinator.utility

import java.security.MessageDigest
import java.util.Locale
import kotlin.random.Random

/**
 * Pure mutilation of chat text with the argument [Random], so the result
 * depends only on the input and the [Random] passed in.
 */
object TextTransform {

    /**
     * Salts the message with eight random hex digits and returns the
     * 32-character hex MD5 digest of the salted text.
     */
    fun md5(message: String, random: Random = Random): String {
        // Each call draws a fresh salt, so the same message hashes differently unless the Random
        // is seeded.
        val salt = (1..8).joinToString("") { "0123456789abcdef"[random.nextInt(16)].toString() }
        val digest = MessageDigest.getInstance("MD5").digest((message + salt).toByteArray(Charsets.UTF_8))
        // The 16 digest bytes give 32 hex characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** A sentence with its ending punctuation and trailing whitespace, or bare trailing text. */
    private val sentenceRegex = Regex("[^.!?]*[.!?]+\\s*|[^.!?]+")

    /**
     * Turns "l"/"r" into "w" (plus a few other sound changes) and, with
     * [chance], appends a "~" or " UwU" — applied per sentence so
     * punctuation and trailing whitespace stay intact.
     */
    fun uwu(message: String, chance: Double = 0.5, random: Random = Random): String {
        return sentenceRegex.replace(message) { match ->
            val sentence = match.value.trimEnd()
            // A whitespace-only match passes through unchanged and draws no randomness.
            if (sentence.isBlank()) return@replace match.value
            // The whitespace cut off by trimEnd is put back after the suffix, so "hi. " becomes
            // "hi.~ ".
            val trailing = match.value.substring(sentence.length)
            val suffix = when {
                random.nextDouble() < chance -> if (random.nextBoolean()) "~" else " UwU"
                else -> ""
            }
            uwuify(sentence) + suffix + trailing
        }
    }

    private fun uwuify(sentence: String): String {
        // The "n"+vowel step keeps the case of both letters ("No" becomes "Nyo"). The "ove" step
        // is lowercase only.
        return sentence
            .replace(Regex("[nN][aeiouAEIOU]")) { "${it.value[0]}y${it.value[1]}" }
            .replace(Regex("ove"), "uv")
            .replace('r', 'w')
            .replace('l', 'w')
            .replace('R', 'W')
            .replace('L', 'W')
    }

    /**
     * Internal apostrophes stay inside one word, so "you're" matches its pirateWords key. Letters
     * outside A-Z split words.
     */
    private val wordRegex = Regex("[A-Za-z]+(?:'[A-Za-z]+)*")

    /**
     * Rewrites a message in Pig Latin, one word at a time via
     * [pigLatinWord] — capitalization preserved (a leading capital
     * stays in front after conversion).
     */
    fun pigLatin(message: String): String {
        return wordRegex.replace(message) { match -> pigLatinWord(match.value) }
    }

    private fun pigLatinWord(word: String): String {
        val vowels = "aeiou"
        val firstVowel = word.indexOfFirst { it.lowercaseChar() in vowels }
        val firstY = word.indexOfFirst { it.lowercaseChar() == 'y' }
        // A "y" with a consonant before it acts as the vowel,
        // but only when it occurs before any real vowel (rhythm -> ythmrhay,
        // dry -> ydray, hmm -> hmmay, syzygy -> yzygysay).
        val splitAt = if (firstY > 0 && (firstVowel == -1 || firstY < firstVowel)) firstY else firstVowel
        return when {
            splitAt == 0 -> word + "way"
            splitAt == -1 -> word + "ay"
            else -> {
                // Keeps "qu" in the onset: "queen" becomes "eenquay". The length check stops "qu"
                // alone from leaving an empty rest, so it becomes "uqay".
                val actualSplit = if (
                    word[splitAt - 1].lowercaseChar() == 'q' && word[splitAt].lowercaseChar() == 'u'
                    && splitAt + 1 < word.length
                ) splitAt + 1 else splitAt
                val onset = word.substring(0, actualSplit)
                val rest = word.substring(actualSplit)
                when {
                    // Any word reaching this branch has at least two letters, so an all-caps word
                    // stays all caps: "HELLO" becomes "ELLOHAY".
                    word.length > 1 && word.none { it.isLowerCase() } -> (rest + onset + "ay").uppercase()
                    // "Hello" becomes "Ellohay", with the capital moved to the new first letter.
                    onset.first().isUpperCase() -> {
                        rest.replaceFirstChar { it.uppercaseChar() } + onset.lowercase() + "ay"
                    }
                    else -> rest + onset + "ay"
                }
            }
        }
    }

    /**
     * Scrambles letters: shuffles the middle of each word, taking the first
     * of 4 candidate shuffles that differs from the plain order (or the plain
     * order if none does), then shuffles the word order.
     */
    fun garble(message: String, random: Random = Random): String {
        // Splits on single spaces only. Tabs and newlines stay inside words, runs of spaces
        // collapse, and an empty message gives "".
        val words = message.split(' ').filter { it.isNotEmpty() }
        val garbled = words.map { word -> garbleWord(word, random) }
        return garbled.shuffled(random).joinToString(" ")
    }

    private fun garbleWord(word: String, random: Random): String {
        // Fewer than four characters leaves at most one middle character, so there is nothing to
        // shuffle. Punctuation counts as a character.
        if (word.length < 4) return word
        val inner = word.substring(1, word.length - 1).toList()
        // map is eager, so all four shuffles are always drawn, keeping random use fixed per word.
        // A middle of identical letters ("aaaa") can never differ and falls back to the plain
        // order.
        val shuffled = (1..4).map { inner.shuffled(random) }.firstOrNull { it != inner } ?: inner
        return "${word.first()}${shuffled.joinToString("")}${word.last()}"
    }

    /** aLtErNaTiNg cAsE. */
    fun mock(message: String): String {
        // Non-letters do not flip the case, so "hi there" becomes "hI tHeRe".
        var upper = false
        return message.map { char ->
            if (!char.isLetter()) {
                char
            } else {
                val out = if (upper) char.uppercaseChar() else char.lowercaseChar()
                upper = !upper
                out
            }
        }.joinToString("")
    }

    private val leetLetters = mapOf(
        'a' to '4', 'e' to '3', 'i' to '1', 'o' to '0', 's' to '5', 't' to '7'
    )

    /** "leet" row: classic a->4, e->3, i->1, o->0, s->5, t->7. */
    fun leet(message: String): String {
        // The lookup uses the lowercase letter, so capitals convert too: "Test" becomes "7357".
        return message.map { leetLetters[it.lowercaseChar()] ?: it }.joinToString("")
    }

    /** Joins the space-separated words with " *clap* ", dropping empty ones. */
    fun clap(message: String): String {
        return message.split(' ').filter { it.isNotEmpty() }.joinToString(" *clap* ")
    }

    /**
     * Stars out every whitespace-separated token (asterisks matching the
     * token length, punctuation included) independently with probability
     * [chance], keeping token positions and spacing intact.
     */
    fun censor(message: String, chance: Double = 0.3, random: Random = Random): String {
        return Regex("\\S+").replace(message) { match ->
            if (random.nextDouble() < chance) "*".repeat(match.value.length) else match.value
        }
    }

    /**
     * Mangles messages into pirate speak. Every word found in
     * [pirateWords] is replaced and longer "-ing" words lose their "g"
     * (capitalization preserved); with [endingChance] a classic closing cry is appended.
     */
    fun pirate(message: String, endingChance: Double = 0.35, random: Random = Random): String {
        val piratized = wordRegex.replace(message) { match ->
            val word = match.value
            val replacement = pirateWords[word.lowercase()]
                ?: if (word.length > 4 && word.endsWith("ing", ignoreCase = true)) word.dropLast(1) + "'" else return@replace word
            matchCase(word, replacement)
        }
        // trimEnd puts exactly one space before the cry. One draw happens per call either way.
        return if (random.nextDouble() < endingChance) {
            "${piratized.trimEnd()} ${pirateEndings.random(random)}"
        } else {
            piratized
        }
    }

    /** Adopts the casing of the original word onto its replacement. */
    private fun matchCase(original: String, replacement: String): String {
        return when {
            // The length check keeps one-letter capitals like "I" out of the all-caps case.
            original.length > 1 && original.none { it.isLowerCase() } ->
                replacement.uppercase()
            original.first().isUpperCase() ->
                replacement.replaceFirstChar { it.uppercaseChar() }
            else -> replacement
        }
    }

    private val pirateWords = mapOf(
        "hello" to "ahoy",
        "hi" to "ahoy",
        "hey" to "ahoy",
        "yes" to "aye",
        "yeah" to "aye",
        "yep" to "aye",
        "no" to "nay",
        "nope" to "nay",
        "my" to "me",
        "your" to "yer",
        "you" to "ye",
        "you're" to "ye be",
        "friend" to "matey",
        "friends" to "mateys",
        "buddy" to "matey",
        "is" to "be",
        "are" to "be",
        "am" to "be",
        "the" to "th'",
        "of" to "o'",
        "to" to "t'",
        "for" to "fer",
        "there" to "thar",
        "money" to "doubloons",
        "gold" to "booty",
        "treasure" to "booty",
        "stop" to "avast",
        "wait" to "avast",
        "boss" to "cap'n",
        "admin" to "cap'n",
        "idiot" to "scallywag",
        "noob" to "landlubber",
        "drink" to "grog",
        "beer" to "grog",
        "wow" to "shiver me timbers",
        "omg" to "blimey",
        "sorry" to "beggin' yer pardon",
        "thanks" to "thank ye",
        "please" to "if ye please",
        "lol" to "yo ho ho",
        "kill" to "keelhaul",
        "dead" to "in Davy Jones' locker"
    )

    private val pirateEndings = listOf("arr!", "yarr!", "yo ho ho!", "har har!", "avast!", "ye scurvy dog!")

    /**
     * Stutters words: with [chance], a word gets its first letter
     * repeated with dashes in front ("h-h-hello"); the rest stay untouched.
     */
    fun stutter(message: String, chance: Double = 0.4, random: Random = Random): String {
        return wordRegex.replace(message) { match ->
            val word = match.value
            if (random.nextDouble() >= chance) return@replace word
            val dashCount = random.nextInt(1, 4) // 1..3 dashes
            "${word.first()}-".repeat(dashCount) + word
        }
    }

    /**
     * Plants a plausible-looking typo in a word: one edit via
     * transposition (abc -> bac), deletion (hello -> hllo) or
     * duplication (dog -> ddog). Retries up to 8 times until the result
     * differs, then falls back to doubling the last letter.
     */
    fun typo(word: String, random: Random = Random): String {
        if (word.length < 2) return word
        repeat(8) {
            val letters = word.toMutableList()
            // i ranges over 0..size-2, so i + 1 is always a valid index.
            val i = random.nextInt(letters.size - 1)
            when (random.nextInt(3)) {
                0 -> { // transposition
                    val tmp = letters[i + 1]; letters[i + 1] = letters[i]; letters[i] = tmp
                }
                1 -> letters.removeAt(i + 1) // delete
                else -> letters.add(i, letters[i]) // duplicate the letter
            }
            val result = letters.joinToString("")
            // Deletion and duplication always change the length. Only swapping two equal
            // neighbours ("ll" in "hello") returns the same word and forces a retry.
            if (result != word) return result
        }
        return word + word.last()
    }
}
