/**
 * Empty holder passed to StateAnalysis, which keeps nothing in its target.
 */
class EmptyTarget {
}
