package com.fentera.travelclient.common.data

/**
 * @desc 订单详情DTO
 */

data class OrderDetailsDTO(
    val orderItemDTOS: List<OrderItemDTOS>,
    val orderRecordDO: OrderRecordDO,
    val rentalOrderDO: RentalOrderDO,
)
