/*
 * Renders one answered question of a match result as a numbered question line followed by its
 * options a, b and c. The number's color follows the caller's isCorrect flag. Each option's tint,
 * text color and check or cross prefix come from comparing its key with the selected and correct
 * keys in detail. Each option is then drawn by MatchOptionLabel inside a tinted Surface.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.teltera.net.data.model.MatchAnswerDetail
import com.teltera.net.data.model.MatchInvitationQuestion

@Composable
fun MatchResultDetailItem(
    detail: MatchAnswerDetail?,
    question: MatchInvitationQuestion,
    index: Int,
    isCorrect: Boolean
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // index is zero-based, so index 0 shows as "1. ", and its color depends only on
            // isCorrect, not on the option comparison below.
            Text(
                text = "${index + 1}. ",
                color = if (isCorrect) Color(0xFF4CAF50) else Color(0xFFF44336),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            // Weight 1f gives the question text the row's remaining width, so long questions wrap
            // there.
            Text(
                text = question.question,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(8.dp))
        // A null detail yields empty keys, which match none of "a", "b" or "c", so every option
        // renders plain with no prefix.
        val selectedOption = detail?.selectedOption ?: ""
        val correctAnswer = detail?.correctAnswer ?: ""
        // Green marks the correct answer, red marks a wrong selection
        listOf("a" to question.optionA, "b" to question.optionB, "c" to question.optionC).forEach { (key, text) ->
            val isSelected = key == selectedOption
            val isRightAnswer = key == correctAnswer
            // The right answer is checked first, so it stays green even when selected, and the red
            // branch needs isCorrect false. For example, selected "b" and correct "a" give ✓ on a,
            // ✗ on b and plain c. The textColor and prefix blocks below repeat this order and must
            // stay in step.
            val bgColor = when {
                isRightAnswer -> Color(0xFF4CAF50).copy(alpha = 0.15f)
                isSelected && !isCorrect -> Color(0xFFF44336).copy(alpha = 0.15f)
                else -> Color.Transparent
            }
            val textColor = when {
                isRightAnswer -> Color(0xFF4CAF50)
                isSelected && !isCorrect -> Color(0xFFF44336)
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            val prefix = when {
                isRightAnswer -> "✓ "
                isSelected && !isCorrect -> "✗ "
                else -> ""
            }
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = bgColor
            ) {
                MatchOptionLabel(
                    prefix = prefix,
                    optionKey = key,
                    textColor = textColor,
                    optionText = text
                )
            }
        }
    }
}
