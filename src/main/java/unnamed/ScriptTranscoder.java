/*
 * Converts between plain input text and a private set of glyph codes. encodeText walks the input
 * from left to right. It turns each consonant key, with an optional prefix and vowel key, into
 * base forms and marks, and it gives emoticons, word ends, spaces and other characters their own
 * codes. measureCodes sums per-code widths from tables that the static block builds. The key
 * strings are readable letters shifted up by 128 through addHighBit, so input keys sit at 128 and
 * above. decodeSymbols and collapseDigraphs map high codes to and from symbol strings through
 * parallel arrays, convertText renders high codes back as text, and decodeSegments applies
 * collapseDigraphs only to the slash-delimited segments it toggles into.
 */
package unnamed;

public final class ScriptTranscoder {

	public ScriptTranscoder() {
		stepOffsets = new int[] {
				0, 14, 28, 42
		};
		// The secondary and tertiary key strings are high-shifted like the static keys, so
		// encodeText can search them with the raw input char. Each left and right string must be
		// at least as long as its key string, because encodeText reads them at the key's index.
		secondaryKeys = addHighBit("");
		secondaryLeft = "";
		secondaryRight = "";
		tertiaryKeys = addHighBit("");
		tertiaryLeft = "";
		tertiaryRight = "";
	}

	/**
	 * The index is a code. Within a run of equal stepTable values the offset grows by 6 per code,
	 * so it gives the code's position inside its run (see the static block).
	 */
	public final int offsetAt(int i) {
		return offsetTable[i];
	}

	/**
	 * Codes that share a step value form one run, and the value rises by 18 from one run to the
	 * next.
	 */
	public final int stepAt(int i) {
		return stepTable[i];
	}

	/**
	 * Every lengthTable entry is 5, so this returns 6 for any index in range; an index past the
	 * table throws ArrayIndexOutOfBoundsException.
	 */
	public final int lengthAt(int i) {
		return lengthTable[i] + 1;
	}

	public final int getBaseHeight() {
		return baseHeight;
	}

	/**
	 * The argument is ignored; every code gets the same shared height.
	 */
	public final int baseHeightFor(int i) {
		return baseHeight;
	}

	/**
	 * A code listed in allowedChars adds 0 and any other code adds lengthTable[c] + 1, which is 6.
	 * For example, two base codes and one vowel sign measure 12.
	 */
	public final int measureCodes(String s) {
		int i = 0;
		int k = s.length();
		for (int l = 0; l < k; l++) {
			char c = '\0';
			// If this lookup fails, c keeps the value 0 and the loop goes on after printing the
			// index and the string.
			try {
				c = s.charAt(l);
			} catch (Exception exception) {
				System.out.println((new StringBuffer("")).append(l)
						.append("").append(s).append("")
						.toString());
			}
			// A code at or beyond the length of lengthTable throws inside this try. The catch
			// prints diagnostics and that code adds nothing, so the total still counts every other
			// code.
			try {
				i += allowedChars.indexOf(c) < 0 ? (lengthTable[c] + 1)
						: 0;
			} catch (Exception exception1) {
				System.out.println((new StringBuffer("")).append(c)
						.append("").append(allowedChars)
						.append("").append(c).append("")
						.append(l).append("").append(s).append("")
						.toString());
			}
		}

		return i;
	}

	/**
	 * Builds the output one input char at a time. j may be advanced inside the loop, so a prefix,
	 * a vowel or the rest of an emoticon is consumed together with the char that starts it.
	 */
	public final String encodeText(String s) {
		String s1 = "";
		int i = s.length();
		for (int j = 0; j < i; j++) {
			char c;
			// A word-end mark produces wordBreak only when it is last or is followed by a space, a
			// newline or cursorMark; in any other position it is dropped and nothing is appended.
			if ((c = s.charAt(j)) == wordEndMark) {
				boolean wordEnds = false;
				if (j >= i - 1) {
					wordEnds = true;
				} else if (s.charAt(j + 1) == ' ') {
					wordEnds = true;
				} else if (s.charAt(j + 1) == '\n') {
					wordEnds = true;
				} else if (s.charAt(j + 1) == cursorMark) {
					wordEnds = true;
				}
				if (wordEnds) {
					s1 = (new StringBuffer(
							String.valueOf(s1))).append(wordBreak)
							.toString();
				}
			} else {
				// Emoticons are matched on the raw colon and semicolon: ':-)' gives smileMark and
				// ';-)' gives winkMark, while the other four endings give the same code for both.
				// The look-ahead reads '\0' past the end, so short input never indexes out of
				// range.
				if (c == ':' || c == ';') {
					boolean smiley = false;
					char next = i <= j + 1 ? '\0'
							: s.charAt(j + 1);
					char afterNext = i <= j + 2 ? '\0'
							: s.charAt(j + 2);
					if (next == '-' && afterNext == ')') {
						s1 = (new StringBuffer(
								String.valueOf(s1)))
								.append(c != ':' ? winkMark
										: smileMark).toString();
						smiley = true;
					} else if (next == '-' && afterNext == '(') {
						s1 = (new StringBuffer(
								String.valueOf(s1)))
								.append(frownMark).toString();
						smiley = true;
					} else if (next == '-' && afterNext == 'D') {
						s1 = (new StringBuffer(
								String.valueOf(s1)))
								.append(grinMark).toString();
						smiley = true;
					} else if (next == '-' && afterNext == 'O') {
						s1 = (new StringBuffer(
								String.valueOf(s1)))
								.append(surpriseMark).toString();
						smiley = true;
					} else if (next == '-' && afterNext == 'l') {
						s1 = (new StringBuffer(
								String.valueOf(s1)))
								.append(skepticMark).toString();
						smiley = true;
					}
					// Skipping 2 plus the loop's own increment consumes all three chars of the
					// emoticon. An unmatched colon or semicolon falls through and is encoded like
					// any other char.
					if (smiley) {
						j += 2;
						continue;
					}
				}
				int doubleIndex;
				// doubleKeys, combiningKeys and singleKeys hold high-shifted chars whose indexes
				// line up with doubleForms, combiningForms, and baseForms with vowelFormsFirst. A
				// combining key met on its own, with no consonant before it, goes straight to its
				// combining form.
				if ((doubleIndex = doubleKeys.indexOf(c)) >= 0) {
					s1 = (new StringBuffer(String.valueOf(s1)))
							.append(doubleForms[doubleIndex]).toString();
				} else {
					int combiningIndex;
					if ((combiningIndex = combiningKeys.indexOf(c)) >= 0) {
						s1 = (new StringBuffer(String.valueOf(s1)))
								.append(combiningForms[combiningIndex]).toString();
					} else {
						// The same end-of-string guard as the emoticon look-ahead: a missing char
						// reads as '\0', which matches no key.
						char next = i <= j + 1 ? '\0'
								: s.charAt(j + 1);
						char afterNext = i <= j + 2 ? '\0'
								: s.charAt(j + 2);
						int consonant;
						// For example, 'k' shifted is 235, which is index 0, so its base form is
						// 114 and its first vowel form is 155.
						if ((consonant = singleKeys.indexOf(c)) >= 0) {
							boolean prefixA = false;
							boolean prefixB = false;
							char vowel = '\0';
							int keyIndex;
							if ((keyIndex = combiningKeys.indexOf(next)) >= 0) {
								vowel = combiningKeys
										.charAt(keyIndex);
							} else if (next == vowelPrefixA) {
								// The prefix is consumed by j++ even when no vowel key follows it.
								// A found vowel is consumed later, so consonant, prefix and vowel
								// together take three chars.
								prefixA = true;
								if ((keyIndex = combiningKeys
										.indexOf(afterNext)) >= 0) {
									vowel = combiningKeys
											.charAt(keyIndex);
								}
								j++;
							} else if (next == vowelPrefixB) {
								prefixB = true;
								if ((keyIndex = combiningKeys
										.indexOf(afterNext)) >= 0) {
									vowel = combiningKeys
											.charAt(keyIndex);
								}
								j++;
							}
							// With no vowel, the code emits the base form, then vowelSignE for
							// prefix A or shortMarkW for prefix B.
							if (vowel == '\0') {
								s1 = (new StringBuffer(String
										.valueOf(s1)))
										.append(baseForms[consonant])
										.toString();
								if (prefixA) {
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(vowelSignE)
											.toString();
								}
								if (prefixB) {
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(shortMarkW)
											.toString();
								}
							} else {
								// Consumes the vowel char. Each case label is a combining key,
								// that is, a readable char plus 128; for example, the apostrophe,
								// 39, becomes 167, the same value as halMark.
								j++;
								switch (vowel) {
								// With no prefix the apostrophe vowel gives the first vowel form.
								// Prefix A adds vowelSignE after it, and prefix B uses the base
								// form followed by nasalMarkAb.
								case 167:
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelFormsFirst[consonant])
												.append(vowelSignE)
												.toString();
										break;
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.append(nasalMarkAb)
												.toString();
										break;
									}
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(vowelFormsFirst[consonant])
											.toString();
									break;

								// These vowels keep the base form and any prefix sign, then add
								// one tone mark chosen by the inner switch.
								case 193:
								case 209:
								case 222:
								case 224:
								case 225:
								case 241:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(shortMarkW)
												.toString();
									}
									switch (vowel) {
									case 193:
									case 225:
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(toneMarkOne)
												.toString();
										break;
									case 209:
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(toneMarkThree)
												.toString();
										break;
									case 222:
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(toneMarkFive)
												.toString();
										break;
									case 224:
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(toneMarkFour)
												.toString();
										break;
									case 241:
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(toneMarkTwo)
												.toString();
										break;
									}
									break;

								// Both vowels emit prefixMark before the consonant. With prefix B
								// the consonant keeps its base form and takes nasalMarkAb for 197
								// or shortMarkW for 229; otherwise 197 takes the first vowel form
								// and 229 the base form.
								case 197:
								case 229:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(prefixMark)
											.toString();
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 229 ? nasalMarkAb
														: shortMarkW)
												.toString();
									} else {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 229 ? vowelFormsFirst[consonant]
														: baseForms[consonant])
												.toString();
										if (prefixA) {
											s1 = (new StringBuffer(
													String.valueOf(s1)))
													.append(vowelSignE)
													.toString();
										}
									}
									break;

								// Vowels 207, 215 and 239 share one shape: prefixMark, base form,
								// prefix sign, then a closing mark. They differ only in that mark,
								// which is finalMarkS, finalMarkT or finalMarkR.
								case 207:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(prefixMark)
											.toString();
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(shortMarkW)
												.toString();
									}
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(finalMarkS)
											.toString();
									break;

								case 215:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(prefixMark)
											.toString();
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(shortMarkW)
												.toString();
									}
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(finalMarkT)
											.toString();
									break;

								// This has the same shape as the cases around it, but suffixMark
								// comes in front and no closing mark follows.
								case 217:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(suffixMark)
											.toString();
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(shortMarkW)
												.toString();
									}
									break;

								case 239:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(prefixMark)
											.toString();
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(shortMarkW)
												.toString();
									}
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(finalMarkR)
											.toString();
									break;

								// Prefix B gives base form plus a nasal mark, and prefix A gives
								// base form, vowelSignE and a stress mark. With no prefix, a
								// consonant found in tertiaryKeys becomes the single char at the
								// same index in tertiaryLeft (245) or tertiaryRight (213); any
								// other consonant gets its base form and vowelSignC (245) or
								// vowelSignD (213).
								case 213:
								case 245:
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										s1 = vowel != 245 ? (new StringBuffer(
												String.valueOf(s1)))
												.append(nasalMarkAa)
												.toString() : (new StringBuffer(
												String.valueOf(s1)))
												.append(nasalMarkZ)
												.toString();
									} else if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										if (prefixA) {
											s1 = (new StringBuffer(
													String.valueOf(s1)))
													.append(vowelSignE)
													.toString();
										}
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 245 ? stressMarkV
														: stressMarkU)
												.toString();
									} else if ((keyIndex = tertiaryKeys
											.indexOf(c)) >= 0) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 245 ? tertiaryRight
														.charAt(keyIndex)
														: tertiaryLeft
																.charAt(keyIndex))
												.toString();
									} else {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 245 ? vowelSignD
														: vowelSignC)
												.toString();
									}
									break;

								// Here the secondaryKeys lookup comes before prefix A is checked,
								// so a listed consonant gets its single char from secondaryLeft
								// (233) or secondaryRight (201), followed by vowelSignE when
								// prefix A is present. Other consonants get their base form, an
								// optional vowelSignE, then vowelSignA (233) or vowelSignB (201).
								case 233:
								case 201:
									if (prefixB) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										s1 = vowel != 233 ? (new StringBuffer(
												String.valueOf(s1)))
												.append(longMarkY)
												.toString() : (new StringBuffer(
												String.valueOf(s1)))
												.append(longMarkX)
												.toString();
									} else if ((keyIndex = secondaryKeys
											.indexOf(c)) >= 0) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 233 ? secondaryRight
														.charAt(keyIndex)
														: secondaryLeft
																.charAt(keyIndex))
												.toString();
										if (prefixA) {
											s1 = (new StringBuffer(
													String.valueOf(s1)))
													.append(vowelSignE)
													.toString();
										}
									} else {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(baseForms[consonant])
												.toString();
										if (prefixA) {
											s1 = (new StringBuffer(
													String.valueOf(s1)))
													.append(vowelSignE)
													.toString();
										}
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowel != 233 ? vowelSignB
														: vowelSignA)
												.toString();
									}
									break;

								// Fallback: base form, optional vowelSignE, then the vowel's
								// combining form; prefix B adds no mark here.
								default:
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(baseForms[consonant])
											.toString();
									if (prefixA) {
										s1 = (new StringBuffer(
												String.valueOf(s1)))
												.append(vowelSignE)
												.toString();
									}
									s1 = (new StringBuffer(
											String.valueOf(s1)))
											.append(combiningForms[combiningKeys
													.indexOf(vowel)])
											.toString();
									break;
								}
							}
						} else if (c == ' ') {
							// A space becomes spaceSymbol, and any char below space becomes
							// controlCharSymbol.
							s1 = (new StringBuffer(String
									.valueOf(s1)))
									.append(spaceSymbol)
									.toString();
						} else if (c < ' ') {
							s1 = (new StringBuffer(String
									.valueOf(s1)))
									.append(controlCharSymbol)
									.toString();
						} else {
							// Any other char is shifted down by 32, so 'A' (65) becomes 33 and '!'
							// (33) becomes 1.
							s1 = (new StringBuffer(String
									.valueOf(s1)))
									.append((char) (c - 32))
									.toString();
						}
					}
				}
			}
		}
		return s1;
	}

	// Shifts every character up by 128.
	public static final String addHighBit(String s) {
		// toCharArray gives a fresh array, so s itself is unchanged. Char arithmetic wraps, so a
		// char at 0xFF80 or above ends up near 0. For example, 'k' (107) becomes 235.
		char chars[] = s.toCharArray();
		int i = s.length();
		for (int j = 0; j < i; j++) {
			chars[j] += 0x80;
		}

		return new String(chars);
	}

	/**
	 * Each char found in the key string s2 is replaced by the string at the same index in symbols,
	 * and every other char is copied. collapseDigraphs performs the reverse lookup with a pair
	 * built the same way, so both must line up index by index.
	 */
	public static final String decodeSymbols(String s) {
		String s2 = addHighBit("");
		String symbols[] = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", ""
		};
		String s4 = "";
		for (int i = 0; i < s.length(); i++) {
			int j;
			if ((j = s2.indexOf(s.charAt(i))) != -1) {
				s4 = (new StringBuffer(String.valueOf(s4)))
						.append(symbols[j]).toString();
			} else {
				s4 = (new StringBuffer(String.valueOf(s4)))
						.append(s.charAt(i)).toString();
			}
		}

		return s4;
	}

	public static final String collapseDigraphs(String s) {
		String s2 = "";
		int i = s.length();
		for (int l = 0; l < i; l++) {
			// Every char with value 224, the high-shifted backquote that is also in combiningKeys,
			// is removed before any matching.
			if (s.charAt(l) != 224) {
				s2 = (new StringBuffer(String.valueOf(s2)))
						.append(s.charAt(l)).toString();
			}
		}

		s = s2;
		String s1 = addHighBit("");
		String symbols[] = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", ""
		};
		String s6 = "";
		int k = 0;
		// At each position a three-char window is tried first, then two chars, then one, so the
		// longest match wins. A match appends the key char at the same index in s1 and skips the
		// rest of the window. For example, a three-char match at position 4 moves the next test to
		// position 7.
		for (int i1 = 0; i1 < s.length(); i1++) {
			// This runs only while two chars remain after i1, so i1 + 2 is a valid index; the
			// two-char test below has the matching guard.
			if (i1 < s.length() - 2) {
				boolean flag = false;
				String s3 = (new StringBuffer()).append(s.charAt(i1))
						.toString();
				s3 = (new StringBuffer(String.valueOf(s3)))
						.append(s.charAt(i1 + 1)).toString();
				s3 = (new StringBuffer(String.valueOf(s3)))
						.append(s.charAt(i1 + 2)).toString();
				for (int j1 = 0; j1 < symbols.length; j1++) {
					if (s3.equals(symbols[j1])) {
						s6 = (new StringBuffer(String
								.valueOf(s6)))
								.append(s1
										.charAt(j1))
								.toString();
						// Two increments plus the loop's own consume the three matched chars.
						i1++;
						i1++;
						flag = true;
						break;
					}

				}

				if (flag) {
					continue;
				}
			}
			if (i1 < s.length() - 1) {
				boolean flag1 = false;
				String s4 = (new StringBuffer()).append(s.charAt(i1))
						.toString();
				s4 = (new StringBuffer(String.valueOf(s4)))
						.append(s.charAt(i1 + 1)).toString();
				for (int k1 = 0; k1 < symbols.length; k1++) {
					if (s4.equals(symbols[k1])) {
						s6 = (new StringBuffer(String
								.valueOf(s6)))
								.append(s1
										.charAt(k1))
								.toString();
						i1++;
						flag1 = true;
						break;
					}
				}

				if (flag1) {
					continue;
				}
			}
			boolean flag2 = false;
			String s5 = (new StringBuffer()).append(s.charAt(i1))
					.toString();
			for (int l1 = 0; l1 < symbols.length; l1++) {
				if (s5.equals(symbols[l1])) {
					s6 = (new StringBuffer(String
							.valueOf(s6)))
							.append(s1
									.charAt(l1))
							.toString();
					flag2 = true;
					break;
				}
			}

			if (!flag2) {
				s6 = (new StringBuffer(String
						.valueOf(s6)))
						.append(s.charAt(i1))
						.toString();
			}
		}

		return s6;
	}

	/**
	 * With flag true, each high char is shifted back by 128 and digits, '.' and ':' join the
	 * letter set. With flag false, each high char goes through decodeSymbols. flag1 marks an open
	 * run of high chars, so the literal added when a run starts and the one added when a letter
	 * ends it each appear once per run.
	 */
	public static final String convertText(String s, boolean flag) {
		int i = s.length();
		String s3 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (flag) {
			s3 = (new StringBuffer(String.valueOf(s3))).append("0123456789.:")
					.toString();
		}
		String s2 = "";
		boolean flag1 = false;
		for (int l = 0; l < i; l++) {
			char c;
			// '/' is never copied; only the literal appended here takes its place.
			if ((c = s.charAt(l)) == '/') {
				s2 = (new StringBuffer(String.valueOf(s2)))
						.append("").toString();
			} else if (c >= '\200') {
				if (flag1) {
					if (flag) {
						s2 = (new StringBuffer(String.valueOf(s2)))
								.append((char) (c - 128)).toString();
					} else {
						s2 = (new StringBuffer(String.valueOf(s2)))
								.append(decodeSymbols((new StringBuffer())
										.append(c).toString()))
								.toString();
					}
				} else {
					s2 = (new StringBuffer(String.valueOf(s2)))
							.append("").toString();
					if (flag) {
						s2 = (new StringBuffer(String.valueOf(s2)))
								.append((char) (c - 128)).toString();
					} else {
						s2 = (new StringBuffer(String.valueOf(s2)))
								.append(decodeSymbols((new StringBuffer())
										.append(c).toString()))
								.toString();
					}
					flag1 = true;
				}
				// After a consonant or prefix char, if the next char is neither a prefix nor a
				// combining key, or there is no next char, one more literal is appended in symbol
				// mode only.
				if (singleKeys.indexOf(c) >= 0
						|| c == vowelPrefixA
						|| c == vowelPrefixB) {
					boolean flag2 = true;
					if (l + 1 < i) {
						if (s.charAt(l + 1) == vowelPrefixA
								|| s.charAt(l + 1) == vowelPrefixB) {
							flag2 = false;
						}
						if (combiningKeys.indexOf(s.charAt(l + 1)) >= 0) {
							flag2 = false;
						}
					}
					if (flag2 && !flag) {
						s2 = (new StringBuffer(String.valueOf(s2))).append("")
								.toString();
					}
				}
			} else if (s3.indexOf(c) >= 0) {
				if (flag1) {
					flag1 = false;
					s2 = (new StringBuffer(String.valueOf(s2))).append("")
							.toString();
					s2 = (new StringBuffer(String.valueOf(s2)))
							.append(c).toString();
				} else {
					s2 = (new StringBuffer(String.valueOf(s2)))
							.append(c).toString();
				}
			} else {
				s2 = (new StringBuffer(String.valueOf(s2))).append(c)
						.toString();
			}
		}

		return s2;
	}

	/**
	 * Single slashes split s into segments that alternate between copied and collapsed, starting
	 * with copied; a doubled slash stays in the current segment as one '/'. For example,
	 * "ab/xy//z/cd" gives "ab" + collapseDigraphs("xy/z") + "cd", and the delimiting slashes are
	 * dropped.
	 */
	public static final String decodeSegments(String s) {
		String s1 = "";
		String s3 = "";
		boolean flag = false;
		int i = s.length();
		for (int j = 0; j < i; j++) {
			char c = s.charAt(j);
			// c1 is 0 at the end, so a trailing single slash still closes the segment.
			char c1 = j + 1 < i ? s.charAt(j + 1) : 0;
			if (c == '/' && c1 != '/') {
				if (flag && s3.length() > 0) {
					s3 = collapseDigraphs(s3);
				}
				s1 = (new StringBuffer(String.valueOf(s1))).append(s3)
						.toString();
				s3 = "";
				flag = !flag;
			} else {
				if (c == '/' && c1 == '/') {
					j++;
				}
				s3 = (new StringBuffer(String.valueOf(s3))).append(c)
						.toString();
			}
		}

		// A segment left open at the end, with no closing slash, is still collapsed.
		if (flag && s3.length() > 0) {
			s3 = collapseDigraphs(s3);
		}
		return (new StringBuffer(String.valueOf(s1))).append(s3)
				.toString();
	}

	/**
	 * The static block replaces both arrays. It runs after these initializers because it comes
	 * later in the file; moved above them, it would have its tables overwritten by these empty
	 * arrays.
	 */
	private static int offsetTable[] = {};
	private static byte lengthTable[] = {};
	/**
	 * Each entry is the step of the code at that index. Equal values form consecutive runs: 0 for
	 * the first run, then 18, 36 and so on up to 216.
	 */
	private static int stepTable[];
	public final int stepOffsets[];
	private static int baseHeight = 18;
	/**
	 * These are the output codes encodeText writes for a space and for any char below a space.
	 */
	public static char spaceSymbol = 0;
	public static char controlCharSymbol = 300;
	private static char toneMarkOne = 241;
	private static char toneMarkTwo = 242;
	private static char toneMarkThree = 243;
	/**
	 * vowelSignA to vowelSignD and vowelSignE are the codes collected into allowedChars, so
	 * measureCodes gives them zero width.
	 */
	public static char vowelSignA = 244;
	public static char vowelSignB = 245;
	private static char vowelSignC = 246;
	private static char vowelSignD = 247;
	private static char toneMarkFour = 248;
	private static char toneMarkFive = 249;
	private static char prefixMark = 250;
	private static char suffixMark = 251;
	/**
	 * finalMarkR has the same value as toneMarkOne, and finalMarkS the same value as wordEndMark.
	 */
	private static char finalMarkR = 241;
	private static char finalMarkS = 252;
	private static char finalMarkT = 253;
	public static char vowelSignE = 254;
	private static char stressMarkU = 255;
	private static char stressMarkV = 256;
	private static char shortMarkW = 257;
	private static char longMarkX = 258;
	private static char longMarkY = 259;
	private static char nasalMarkZ = 260;
	private static char nasalMarkAa = 261;
	private static char nasalMarkAb = 262;
	/**
	 * These are single output codes for a word end and the six emoticons.
	 */
	public static char wordBreak = 270;
	public static char smileMark = 271;
	public static char frownMark = 272;
	public static char winkMark = 273;
	public static char grinMark = 274;
	public static char surpriseMark = 275;
	public static char skepticMark = 276;
	/**
	 * The static block assigns this from high-shifted letters. Its 41 chars index baseForms and
	 * vowelFormsFirst, which hold 41 entries each.
	 */
	public static String singleKeys;
	/**
	 * The codes run from 155 to 195, so the first vowel form of consonant i is 155 + i.
	 */
	public static char vowelFormsFirst[] = {
			155, 156, 157, 158, 159, 160, 161, 162, 163, 164,
			165, 166, 167, 168, 169, 170, 171, 172, 173, 174,
			175, 176, 177, 178, 179, 180, 181, 182, 183, 184,
			185, 186, 187, 188, 189, 190, 191, 192, 193, 194,
			195
	};
	/**
	 * The codes run from 114 to 154, so the base form of consonant i is 114 + i.
	 */
	public static char baseForms[] = {
			114, 115, 116, 117, 118, 119, 120, 121, 122, 123,
			124, 125, 126, 127, 128, 129, 130, 131, 132, 133,
			134, 135, 136, 137, 138, 139, 140, 141, 142, 143,
			144, 145, 146, 147, 148, 149, 150, 151, 152, 153,
			154
	};
	/**
	 * These are sixteen high-shifted vowel keys, one per combiningForms entry, and each value has
	 * its own case in the vowel switch of encodeText.
	 */
	public static String combiningKeys;
	public static char combiningForms[] = {
			'`', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
			'j', 'k', 'l', 'm', 'n', 'o'
	};
	/**
	 * Two high-shifted keys that map by index to 'p' and 'q'.
	 */
	public static String doubleKeys;
	public static char doubleForms[] = {
			'p', 'q'
	};
	/**
	 * Built in the static block from the five vowel sign codes.
	 */
	public static String allowedChars;
	public String secondaryKeys;
	public String secondaryLeft;
	public String secondaryRight;
	public String tertiaryKeys;
	public String tertiaryLeft;
	public String tertiaryRight;
	/**
	 * These prefix chars may sit between a consonant and its vowel. encodeText consumes them, and
	 * most vowel cases add vowelSignE for A or shortMarkW for B.
	 */
	public static char vowelPrefixA = 214;
	public static char vowelPrefixB = 218;
	public static char halMark = 167;
	/**
	 * cursorMark also ends a word in encodeText. emptyText must stay declared after it, since a
	 * static initializer cannot read a later field by simple name.
	 */
	public static char cursorMark = 127;
	public static char cursorSymbol = 95;
	public static char wordEndMark = 252;
	public static String emptyText = "" + cursorMark;

	static {
		// The block fills stepTable first, then offsetTable and lengthTable sized from it, then
		// the key strings, and allowedChars last, once the sign constants above are set.
		stepTable = (new int[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 18, 18, 18, 18,
				18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
				18, 18, 18, 18, 18, 18, 18, 18, 36, 36,
				36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
				36, 36, 36, 36, 36, 36, 36, 36, 36, 36,
				36, 54, 54, 54, 54, 54, 54, 54, 54, 54,
				54, 54, 54, 54, 54, 54, 54, 54, 54, 54,
				54, 54, 54, 54, 54, 54, 72, 72, 72, 72,
				72, 72, 72, 72, 72, 72, 72, 72, 72, 72,
				72, 72, 72, 72, 90, 90, 90, 90, 90, 90,
				90, 90, 90, 90, 90, 90, 90, 90, 90, 90,
				90, 90, 90, 90, 90, 108, 108, 108, 108, 108,
				108, 108, 108, 108, 108, 108, 108, 108, 108, 108,
				108, 126, 126, 126, 126, 126, 126, 126, 126, 126,
				126, 126, 126, 126, 126, 126, 126, 126, 126, 126,
				126, 144, 144, 144, 144, 144, 144, 144, 144, 144,
				144, 144, 144, 144, 144, 144, 144, 144, 144, 144,
				144, 144, 144, 144, 144, 162, 162, 162, 162, 162,
				162, 162, 162, 162, 162, 162, 162, 162, 162, 162,
				162, 162, 162, 162, 162, 162, 162, 180, 180, 180,
				180, 180, 180, 180, 180, 180, 180, 180, 180, 180,
				180, 180, 180, 180, 180, 180, 180, 180, 180, 198, 198,
				198, 198, 198, 198, 198, 198, 198, 198, 198, 198,
				198, 198, 198, 198, 198, 198, 198, 198, 198, 198,
				198, 198, 198, 198, 216, 216, 216, 216, 216, 216,
				216, 216, 216, 216, 216, 216, 216
		});

		offsetTable = new int[stepTable.length];
		lengthTable = new byte[stepTable.length];
		// Offsets restart at 0 whenever the step changes and otherwise grow by 6: indices 0, 1 and
		// 2, with step 0, get 0, 6 and 12, and the first index with step 18 gets 0 again.
		for (int i = 0; i < stepTable.length; i++) {
			offsetTable[i] = i > 0 && stepTable[i] == stepTable[i - 1] ? offsetTable[i - 1] + 6 : 0;
			lengthTable[i] = 5;
		}

		// Shifting keeps the key literals readable while placing every key at 128 or above, away
		// from plain ASCII input such as the emoticon chars.
		singleKeys = addHighBit("kKgG{cCjJ<>tTdDN=+#)}n~pPbBmMyrlvHSshLfxX");
		combiningKeys = addHighBit("'AqQiIuU`^eEYoOW");
		doubleKeys = addHighBit(".:");
		addHighBit("");

		allowedChars = (new StringBuffer()).append(vowelSignE).append(vowelSignA).append(vowelSignB).append(vowelSignC).append(vowelSignD).toString();

	}
}
